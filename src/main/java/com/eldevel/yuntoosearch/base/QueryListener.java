package com.eldevel.yuntoosearch.base;

/** A search text was entered. */
public interface QueryListener {
    void onQuery(String query);
}
