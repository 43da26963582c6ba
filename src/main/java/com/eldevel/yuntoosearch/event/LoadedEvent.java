package com.eldevel.yuntoosearch.event;

/**
 * Posted when a page's list has loaded or failed, so the page takes its loading overlay down. The
 * flag is set only in the constructor, and the class has no setter.
 */
public class LoadedEvent {
    private boolean flag;

    public LoadedEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
