package com.eldevel.yuntoosearch.view;

import android.widget.PopupWindow;

/**
 * Holder of a comment row's pop window; the comments page closes it when it goes away.
 */
public class CommentItemPopView {
    private static PopupWindow window;

    public static void closeWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        window = null;
    }
}
