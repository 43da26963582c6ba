package com.eldevel.yuntoosearch.utils;

import android.content.Intent;

import java.util.Map;

public class IntentUtils {

    /** Each entry of extras becomes a String extra (read back with getStringExtra). */
    public static void putExtras(Intent intent, Map extras) {
        for (Object o : extras.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            intent.putExtra(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
    }
}
