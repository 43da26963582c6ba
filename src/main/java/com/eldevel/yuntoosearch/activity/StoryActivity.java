/*
 * Shows the list for one story, chosen by the "id" and "title" intent extras, inside a
 * pull-to-refresh layout. StoryListAdapter gets the id as a string and the refresh layout. A
 * full-screen loading overlay covers the title frame until a LoadedEvent arrives over EventBus.
 * The activity listens for events only between onResume and onPause, so an event posted while it
 * is paused is not delivered to it.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.StoryListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryActivity extends BaseActivity {

    private RefreshLayout2 refreshLayout;
    private StoryListAdapter listAdapter;
    private View loadingView;
    private FrameLayout container;
    private TextView titleView;
    private String title;
    private int storyId;
    private ImageView backButton;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        try {
             // A missing id extra falls back to 1. A missing title leaves title null.
             storyId = intent.getIntExtra("id", 1);
             title = intent.getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserManager.getPreferences().edit().putString("CACHE_DETAIL_IMAGEINFO", "").apply();
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_story, null);
    }

    @Override
    protected void initView() {
        initTitleBar();
        refreshLayout = (RefreshLayout2) findViewById(R.id.topicContentView);
        RecyclerView topicListView = (RecyclerView) refreshLayout.findViewById(R.id.topic_recycler);
        listAdapter = new StoryListAdapter(storyId+"", refreshLayout);

        RecyclerViewUtils.initRecyclerView(topicListView, listAdapter);
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh only stops the spinner at once. No data is reloaded here.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        container = (FrameLayout) findViewById(R.id.detail_frame_layout);
        backButton = (ImageView) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(UiUtils.formatText(title));
        setupBackButton(backButton);

        // The loading overlay stays until a LoadedEvent with a true flag arrives.
        showLoading();
    }

    /**
     * toolbar监听事件
     */
    private void setupBackButton(View backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only to backButton, so the id check always matches and
                // the activity finishes.
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                }
            }
        });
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showLoading() {
        // Each call inflates a new overlay and replaces loadingView, so onEvent removes only the
        // most recent one.
        loadingView = UiUtils.inflate(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        try {
            container.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(loadingView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent msg) {
        // An event with a false flag leaves the overlay in place.
        if(msg.getFlag()) {
            container.removeView(loadingView);
        }
    }

}
