/*
 * Hosts a ViewPaperListAdapter list under a title bar whose text comes from UserManager, reusing
 * the activity_story layout. The refresh spinner starts on, and the adapter's LoadingFooter turns
 * it off when a load finishes. A pull calls onRetry and also turns the spinner off after a fixed
 * delay.
 */
package com.eldevel.yuntoosearch.activity;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.ViewPaperListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

/**
 * The picked-pictures list ("view paper") from the Discover tab: ViewPaperListAdapter under a title
 * bar, with pull-to-refresh reloading its first page.
 */
public class ViewPaperActivity extends BaseActivity {

    private RefreshLayout2 refreshLayout;
    private ViewPaperListAdapter adapter;

    /**
     * Nothing is read from the intent; the title comes from UserManager.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_story, null);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(UserManager.getViewPaperTitle());
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (RefreshLayout2) findViewById(R.id.topicContentView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.topic_recycler);
        // The spinner stays on until the adapter's LoadingFooter reports that a load has finished.
        refreshLayout.setRefreshing(true);
        adapter = new ViewPaperListAdapter(this);
        adapter.setListener(new LoadingFooter() {
            @Override
            public void onLoadFinished() {
                refreshLayout.setRefreshing(false);
            }
        });
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onRetry on the same adapter reloads the list in place; the adapter is not
                // recreated.
                adapter.onRetry();
                // A reload that fails never reaches onLoadFinished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 5500 ms the spinner stops whether or not the reload has ended.
                        refreshLayout.setRefreshing(false);
                    }
                }, 5500);
            }
        });
    }
}
