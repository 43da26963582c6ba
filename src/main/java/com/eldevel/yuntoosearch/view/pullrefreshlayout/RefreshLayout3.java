package com.eldevel.yuntoosearch.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The topic page's pull-to-refresh container; same behaviour and API as RefreshLayout2.
 */
public class RefreshLayout3 extends RefreshLayout2 {

    public RefreshLayout3(Context context) {
        super(context);
    }

    public RefreshLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
