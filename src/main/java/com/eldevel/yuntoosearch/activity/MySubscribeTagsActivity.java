/*
 * Shows the subscribed tags in a two-column grid whose first and last items span both columns. A
 * full-screen loading overlay covers the grid until a LoadedEvent with a true flag arrives.
 * initView sets up the title bar, then initTagsList adds the overlay to the root frame unless
 * loadingDismissed is already set. initTagsList builds the RecyclerView with
 * SubscribeTagsPagerListAdapter only once. The EventBus subscription is held only between onResume
 * and onPause, so the overlay can be removed only while the screen is in front.
 */
package com.eldevel.yuntoosearch.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.SubscribeTagsPagerListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的标签页
 */
public class MySubscribeTagsActivity extends BaseActivity {
    //是否加载动画移除
    public boolean loadingDismissed = false;
    /**
     * Created on first list setup and handed the RecyclerView through attachRecyclerView.
     */
    private SubscribeTagsPagerListAdapter tagsAdapter;
    private RecyclerView tagsList;
    private View loadingView;
    /**
     * Host for the loading overlay. It must be looked up before showLoading runs.
     */
    private FrameLayout rootFrame;

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {

        return UiUtils.inflate(R.layout.activity_subscribetags);
    }

    @Override
    protected void initView() {
        initTitleBar();
        initTagsList();
    }

    /**
     * 加载动画
     */
    public void showLoading() {
        // Each call inflates a new overlay, and the field keeps the latest one, which onEvent
        // later removes.
        loadingView = UiUtils.inflate(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.log("当前进入了加载动画方法中");
        try {
            rootFrame.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added last, so the FrameLayout draws it above all of its other children.
        rootFrame.addView(loadingView);
    }

    /**
     * 初始化我的标签列表
     */
    private void initTagsList() {
        // Assigned before showLoading, which adds the overlay to this frame.
        rootFrame = (FrameLayout) findViewById(R.id.frame);
        //当前标签页加载动画的显示
        if (false == loadingDismissed) {
            showLoading();
        }
        // The null check limits layout manager and adapter setup to the first call.
        if (tagsList == null) {
            tagsList = (RecyclerView) findViewById(R.id.tagsList);
            tagsList.invalidateItemDecorations();
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with getItemCount() at 6, positions 0 and 5 take both columns, and
                    // positions 1 to 4 take one column each, forming two rows of two.
                    if (position == 0 || (tagsAdapter != null && position == tagsAdapter.getItemCount() - 1)) {
                        return 2;
                    }
                    return 1;
                }
            });
            tagsList.setLayoutManager(layoutManager);
            if (tagsAdapter == null) {
                tagsAdapter = new SubscribeTagsPagerListAdapter();
            }
            tagsList.setAdapter(tagsAdapter);
            tagsAdapter.attachRecyclerView(tagsList);
        }
    }

    /**
     * 返回按钮和标题
     */
    private void initTitleBar() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(UiUtils.decodeText("我的标签"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 标签加载动画移除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent event) {
        // A false flag is ignored and the overlay stays. A true flag removes the overlay and sets
        // loadingDismissed, so a later initTagsList does not show it again.
        if (event.getFlag()) {
            Logger.log("进入移除动画方法");
            rootFrame.removeView(loadingView);
            loadingDismissed = true;
        }
    }
}
