/*
 * Shows the topic category list in a pull-to-refresh RecyclerView. createView inflates the layout
 * and wires the refresh listener, and loadData must run after it because it reads rootView and
 * refreshLayout. loadData builds the list once, starting the spinner and giving the adapter the
 * same refresh layout, then reports through loadCallback. Each pull asks the adapter to refresh
 * and schedules a 5.5-second fallback that stops the spinner.
 */
package com.eldevel.yuntoosearch.activity.fragment.topicFragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.TopicCategoryAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

public class TopicCateFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private TopicCategoryAdapter adapter;
    @Override
    protected View createView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root view gets no layout params from a container.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        initRefreshLayout();
        return rootView;
    }
    @Override
    protected void loadData(final Bundle savedInstanceState) {
        // The null check makes setup happen once per instance, so a reused fragment only fires the
        // callback and sets loaded again.
        if (recyclerView == null) {
            recyclerView = (RecyclerView)rootView.findViewById(R.id.recommend_list_rl);
            refreshLayout.setRefreshing(true);
            adapter = new TopicCategoryAdapter(refreshLayout);
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }
        if (loadCallback != null)
            loadCallback.onLoaded();
        loaded = true;
    }
    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout2)rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter stays null until loadData runs, so a pull before that only schedules
                // the timeout.
                if (adapter != null)
                    adapter.refresh();
                // 5.5秒后若仍在刷新则停止刷新动画
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is only switched off if it is still running, so an earlier
                        // stop is left alone.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 5500);
            }
        });
    }
    @Override
    public RecyclerView getRecyclerView() {
        // This returns null until loadData has run.
        return recyclerView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The analytics event is recorded on every resume, not only the first showing.
        MobclickAgent.onEvent(getActivity(), "findthemeshowed");//友盟统计
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
    }
}
