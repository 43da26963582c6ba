/*
 * Changes how long ViewPager page switches take by swapping the pager's internal Scroller for a
 * FixedDurationScroller. The FixedDurationScroller ignores the duration each scroll asks for and
 * uses its own, 2000 ms unless setDuration changes it. attach must run on a pager before the new
 * duration applies. removeFromParent detaches a view from a ViewGroup parent and does nothing for a
 * null view or parent.
 */
package com.eldevel.yuntoosearch.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 用以配置ViewPager切换效率
 */
public class PageSwitchHelper {
    public static class FixedDurationScroller extends Scroller {

        private int duration = 2000;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is dropped in favour of the field, so every scroll lasts the
            // same time.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
        public void attach(final ViewPager pager) {
            try {
                // Reflection on ViewPager's private mScroller; if the field is absent or cannot be
                // set, the exception is printed and the pager keeps its own scroller.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                mField.set(pager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    public static void applyTo(View view) { removeFromParent(view); }

    public static void prepareView(View view) { removeFromParent(view); }

    public static void release(View view) { removeFromParent(view); }

    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
        }

    }
}
