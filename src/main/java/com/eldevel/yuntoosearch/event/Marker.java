package com.eldevel.yuntoosearch.event;

/**
 * Has no fields or methods, so instances differ only by identity.
 */
public class Marker {

}
