/*
 * A WebView that reports its scrolling to one optional callback, set through
 * setmOnScrollChangedCallback.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class Scroll_WebView extends WebView {

    public Scroll_WebView(Context context) {
        super(context);
    }

    public Scroll_WebView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public Scroll_WebView(Context context, AttributeSet atts, int staInt) {
        super(context, atts, staInt);
    }


    /**
     * 接口回调--对滚动监听
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * This replaces any earlier callback, and null stops the reports.
     */
    public void setmOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // The callback gets the change, not the position. Scrolling from top 100 to 130 passes
            // t = 30, and scrolling back up gives negative values.
            mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
    }
}
