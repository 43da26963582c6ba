package com.eldevel.yuntoosearch.event;

public class CountHolder {
    /**
     * Only readable here, because this class offers no way to set the count.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
