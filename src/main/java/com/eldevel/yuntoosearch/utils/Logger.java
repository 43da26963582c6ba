/*
 * Every method writes through print under the single tag. log, d, debug and logDebug log at DEBUG,
 * info logs at INFO, and error, logError and e log at ERROR.
 */
package com.eldevel.yuntoosearch.utils;

import android.util.Log;

/** The app's log: debug, info and error lines under one tag. */
public class Logger {
    private static final String TAG = "yuntoosearch";

    private static void print(int priority, String msg) {
        // String.valueOf makes a null message print as "null", so Log.println never receives null.
        Log.println(priority, TAG, String.valueOf(msg));
    }

    public static void log(String msg) { print(Log.DEBUG, msg); }

    public static void d(String msg) { print(Log.DEBUG, msg); }

    public static void debug(String msg) { print(Log.DEBUG, msg); }

    public static void logDebug(String msg) { print(Log.DEBUG, msg); }

    public static void info(String msg) { print(Log.INFO, msg); }

    public static void error(String msg) { print(Log.ERROR, msg); }

    public static void logError(String msg) { print(Log.ERROR, msg); }

    public static void e(String msg) { print(Log.ERROR, msg); }
}
