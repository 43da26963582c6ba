package com.eldevel.yuntoosearch.event;

public interface Checkable {
    /**
     * Implementations report whether they are enabled, and no default is provided.
     */
    boolean isEnabled();
}
