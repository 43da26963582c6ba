package com.eldevel.yuntoosearch.base;

/** A tap on a tag of a tag list. */
public interface ClickCallback {
    void onTagClick(String tag);
}
