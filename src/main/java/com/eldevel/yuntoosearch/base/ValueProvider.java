/*
 * Supplies a single value, typed only as Object, whenever it is asked.
 */
package com.eldevel.yuntoosearch.base;

public interface ValueProvider {
    Object getValue();
}
