package com.eldevel.yuntoosearch.event;

/**
 * The flag is set only in the constructor, and the class has no setter.
 */
public class FlagHolder {
    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
