/*
 * Gives a PreferenceActivity the same swipe-to-close wiring as SwipeBackActivity. The helper is
 * built and set up in onCreate, then attached in onPostCreate, after onCreate has finished.
 */
package com.eldevel.yuntoosearch.utils.swipebacklayout.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

/**
 * 可侧滑关闭的preferenceactivity
 */
public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.setUp();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.attach();
    }

    @Override
    public View findViewById(int id){
        View v = super.findViewById(id);
        // Falls back to the swipe layout when the activity's own lookup finds nothing.
        if(v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
    }
}
