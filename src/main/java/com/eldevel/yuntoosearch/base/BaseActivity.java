package com.eldevel.yuntoosearch.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.eldevel.yuntoosearch.utils.swipebacklayout.app.SwipeBackHelper;

import java.util.List;

/**
 * A page: initData, then createContentView becomes the content view, then initView. It can be closed by swiping
 * (the SwipeBackHelper wiring of SwipeBackActivity, here with the generic findViewById the pages rely on).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** false: the back key sends the app to the background instead of closing the page. */
    protected boolean backEnabled = true;
    /** false on the start-up pages (splash, ad) while they run: the back key does not close them. */
    protected boolean splashFinished = true;
    /** false: the back key does nothing. */
    protected boolean backClosesPage = true;
    /** false: the page does not close on the swipe gesture. */
    protected boolean swipeBackEnabled = true;
    /** false: the window has no title bar. */
    protected boolean titleBarVisible = true;

    private SwipeBackHelper swipeBackHelper;
    private View contentView;
    /** Run instead of closing on the next back key, e.g. to leave full-screen video. */
    private ContinueCallback continueCallback;

    protected abstract void initData();

    protected abstract View createContentView();

    protected abstract void initView();

    public static Activity getTopActivity() {
        List<Activity> activities = BaseApplication.getActivities();
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.setUp();
        initData();
        BaseApplication.getActivities().add(this);
        if (!titleBarVisible) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (!swipeBackEnabled) {
            setSwipeBackEnabled(false);
        }
        contentView = createContentView();
        setContentView(contentView);
        initView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.attach();
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackHelper.getSwipeBackLayout().setEnableGesture(enabled);
    }

    public View getContentView() {
        return contentView;
    }

    /** The frame holding the content view; full-screen overlays are added to it. */
    public View getRootLayout() {
        return findViewById(android.R.id.content);
    }

    public View getRootView() {
        return getRootLayout();
    }

    public void setContinueCallback(ContinueCallback continueCallback) {
        this.continueCallback = continueCallback;
    }

    @Override
    public void onBackPressed() {
        if (continueCallback != null) {
            ContinueCallback callback = continueCallback;
            continueCallback = null;
            callback.continueRunnable(null);
        } else if (!backEnabled) {
            moveTaskToBack(true);
        } else if (splashFinished && backClosesPage) {
            super.onBackPressed();
        }
    }
}
