/*
 * Holds the swipe layout for one activity. setUp clears the window background, inflates the layout
 * and registers an edge-touch listener. attach then hands the layout to the activity. setUp must
 * run before attach or getSwipeBackLayout, because the layout field stays null until then.
 */
package com.eldevel.yuntoosearch.utils.swipebacklayout.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.utils.swipebacklayout.SwipeBackLayout;
import com.eldevel.yuntoosearch.utils.swipebacklayout.SwipeBackUtils;

public class SwipeBackHelper{

	private SwipeBackLayout swipeBackLayout;
	private Activity activity;
	
	public SwipeBackHelper(Activity activity){
		this.activity = activity;
	}
	
    public void setUp() {
        // Both the window and decor view backgrounds are cleared so nothing opaque is drawn behind
        // the content.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        // Inflated with a null parent, so the layout belongs to nothing until attach is called.
        swipeBackLayout =  (SwipeBackLayout)LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int state) {
                SwipeBackUtils.prepareActivity(activity);
            }

			@Override
			public void onScrollOverThreshold() {
				
			}

			@Override
			public void onScrollStateChange(int oldScreen, float slidePercent) {
				
			}
        });
    }
    
    public void attach() {
    	swipeBackLayout.attachToActivity(activity);
    }
    
    public View findViewById(int id){
    	// Returns null before setUp, so a lookup made that early finds nothing.
    	if(swipeBackLayout != null)
    		return swipeBackLayout.findViewById(id);
    	return null;
    }
    
    public SwipeBackLayout getSwipeBackLayout() {
    	return swipeBackLayout;
    }

}
