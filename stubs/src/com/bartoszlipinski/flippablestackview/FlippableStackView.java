// Stand-in for FlippableStackView (not served): a support ViewPager whose pages lie in a stack, flipped horizontally or vertically.
package com.bartoszlipinski.flippablestackview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FlippableStackView extends ViewPager {
    private boolean vertical;

    public FlippableStackView(Context context) {
        super(context);
    }

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation) {
        vertical = orientation == StackPageTransformer.Orientation.VERTICAL;
        setPageTransformer(true, new StackPageTransformer(numberOfStacked, orientation));
        setOffscreenPageLimit(numberOfStacked + 1);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!vertical) {
            return super.onInterceptTouchEvent(ev);
        }
        // The pager only scrolls horizontally here, so x and y are swapped around each touch call,
        // whereas the library's view is built on a pager that scrolls vertically itself.
        boolean intercept = super.onInterceptTouchEvent(swapAxes(ev));
        swapAxes(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!vertical) {
            return super.onTouchEvent(ev);
        }
        boolean handled = super.onTouchEvent(swapAxes(ev));
        swapAxes(ev);
        return handled;
    }

    // a vertical drag is handed to the pager as a horizontal one
    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
