/*
 * Holds a string list and an int count, both given at construction. Only the list has a getter,
 * and the list reference is returned as it was stored.
 */
package com.eldevel.yuntoosearch.event;

import java.util.List;

public class StringListHolder {
    private List<String> items;
    private int count;

    public StringListHolder(List<String> items, int count) {
        this.items = items;
        this.count = count;
    }

    public List<String> getItems() {
        return items;
    }
}
