package com.eldevel.yuntoosearch.event;

/**
 * Posted after a collected story or picture, or a publication, is removed; it carries no data.
 */
public class ItemRemovedEvent {
}
