/*
 * Makes an AppCompat activity closable by swiping, handing all work to a SwipeBackHelper. onCreate
 * builds the swipe layout through setUp, onPostCreate attaches it through attach, and view lookups
 * fall back to the swipe layout. The helper exists only after onCreate, so getSwipeBackLayout and
 * setSwipeGestureEnabled must not be called before then.
 */
package com.eldevel.yuntoosearch.utils.swipebacklayout.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eldevel.yuntoosearch.utils.swipebacklayout.SwipeBackLayout;

/**
 * 可侧滑关闭的activity
 */
public class SwipeBackActivity extends AppCompatActivity {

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
        // The helper null check covers lookups made before onCreate has created it.
        if(v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeGestureEnabled(boolean isEnable){
        getSwipeBackLayout().setEnableGesture(isEnable);
    }
}
