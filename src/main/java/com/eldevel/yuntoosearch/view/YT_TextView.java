package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view.
 */
public class YT_TextView extends AppCompatTextView {

    public YT_TextView(Context context) {
        super(context);
    }

    public YT_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YT_TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
