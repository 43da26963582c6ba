package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.view.View;

/**
 * A blank list header or footer of a fixed height in px, filled with one colour.
 */
public class EmptyView_H extends View {
    private final int heightPx;

    public EmptyView_H(Context context, int heightPx, int color) {
        super(context);
        this.heightPx = heightPx;
        setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), heightPx);
    }
}
