package com.eldevel.yuntoosearch.event;

/**
 * Posted after one of the member's publications is deleted; it carries no data.
 */
public class PublicationDeletedEvent {

}
