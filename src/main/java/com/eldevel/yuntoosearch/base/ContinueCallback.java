package com.eldevel.yuntoosearch.base;

import java.util.Map;

/** Lets the caller go on once some work is done; params may be null. */
public interface ContinueCallback {
    void continueRunnable(Map<String, String> params);
}
