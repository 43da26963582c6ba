package com.eldevel.yuntoosearch.event;

/**
 * Empty class with no fields or methods, so it carries no data.
 */
public class Stub {
}
