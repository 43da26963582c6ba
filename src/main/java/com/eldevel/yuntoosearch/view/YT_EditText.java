package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's input field; callers shake it with startAnimation on a bad value.
 */
public class YT_EditText extends AppCompatEditText {

    public YT_EditText(Context context) {
        super(context);
    }

    public YT_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YT_EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
