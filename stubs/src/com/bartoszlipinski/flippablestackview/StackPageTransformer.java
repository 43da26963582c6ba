// Stand-in for FlippableStackView's StackPageTransformer (not served): lays the pages after the current one in a shrinking stack.
package com.bartoszlipinski.flippablestackview;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StackPageTransformer implements ViewPager.PageTransformer {
    public enum Orientation { VERTICAL, HORIZONTAL }

    private static final float CURRENT_SCALE = 0.8f;
    private static final float LAST_SCALE = 0.5f;

    private final int stacked;
    private final Orientation orientation;

    public StackPageTransformer(int numberOfStacked, Orientation orientation) {
        this.stacked = numberOfStacked;
        this.orientation = orientation;
    }

    @Override
    public void transformPage(View page, float position) {
        boolean vertical = orientation == Orientation.VERTICAL;
        int size = vertical ? page.getHeight() : page.getWidth();
        float scale;
        float shift;
        if (position <= 0) {
            // the current page, flipped off along the stack's axis
            scale = CURRENT_SCALE;
            shift = position * size;
        } else {
            // pages behind it shrink and peek out one step further each
            scale = CURRENT_SCALE - (CURRENT_SCALE - LAST_SCALE) * Math.min(position, stacked) / stacked;
            shift = size * ((1 - CURRENT_SCALE) / 2 * (1 - Math.min(position, stacked) / stacked) - (1 - scale) / 2);
        }
        page.setAlpha(position < -1 || position > stacked ? 0f : 1f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationX(-position * page.getWidth() + (vertical ? 0 : shift));
        page.setTranslationY(vertical ? shift : 0);
    }
}
