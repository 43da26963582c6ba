package com.eldevel.yuntoosearch.utils;

import android.widget.TextView;

/** Splits text over two text views: the first line goes into a view, the rest is returned. */
public class TextMeasure {

    /** Puts into view the part of text that fits in widthPx on one line and returns the remainder. */
    public static String ellipsize(TextView view, String text, int widthPx) {
        if (text == null) {
            text = "";
        }
        // Not measured yet: everything goes on the first line.
        int count = widthPx <= 0 ? text.length() : view.getPaint().breakText(text, true, widthPx, null);
        view.setText(text.substring(0, count));
        return text.substring(count);
    }

    public static String fitText(TextView view, String text, int widthPx) { return ellipsize(view, text, widthPx); }

    public static String fitFirstLine(TextView view, String text, int widthPx) { return ellipsize(view, text, widthPx); }

    public static String getOverflowText(TextView view, String text, int widthPx) { return ellipsize(view, text, widthPx); }

    /**
     * The start of full that an end-ellipsized copy shows: the copy less its ellipsis of ellipsisLength
     * characters, or full itself when nothing was cut.
     */
    public static String getVisibleText(String ellipsized, String full, int ellipsisLength) {
        if (ellipsized.equals(full)) {
            return full;
        }
        return full.substring(0, Math.min(full.length(), Math.max(0, ellipsized.length() - ellipsisLength)));
    }

    /** text without its trailing white space. */
    public static String trimEnd(String text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }
}
