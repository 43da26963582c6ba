package com.eldevel.yuntoosearch.event;

/** Asks a list to scroll to a position. */
public class ScrollToPositionEvent {
    /**
     * Only readable here, because this class offers no way to set the position.
     */
    private int position;

    public int getPosition() {
        return position;
    }
}
