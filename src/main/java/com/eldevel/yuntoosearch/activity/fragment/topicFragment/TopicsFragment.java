/*
 * Shows the topics list in a pull-to-refresh RecyclerView backed by TopicListOldAdapter.
 * createView inflates the layout and wires the refresh listener, and loadData depends on this
 * because it reads rootView and refreshLayout. loadData sets up the list a single time: it starts
 * the spinner, hands the refresh layout to the adapter, and then reports through loadCallback. A
 * pull refreshes the adapter, and a 5.5-second fallback stops a spinner that is still running.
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
import com.eldevel.yuntoosearch.activity.adapter.TopicListOldAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

/**
 * 主题
 */
public class TopicsFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private TopicListOldAdapter adapter;
    @Override
    protected View createView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout params are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        initRefreshLayout();
        return rootView;
    }
    @Override
    protected void loadData(final Bundle savedInstanceState) {
        // Setup runs only while recyclerView is null, so later loads skip it but still notify
        // loadCallback and mark the fragment loaded.
        if (recyclerView == null) {
            recyclerView = (RecyclerView)rootView.findViewById(R.id.recommend_list_rl);
            refreshLayout.setRefreshing(true);
            adapter = new TopicListOldAdapter(refreshLayout);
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
                // adapter is null before loadData, so an early pull schedules only the fallback.
                if (adapter != null)
                    adapter.refresh();
                // 5.5秒后若仍在刷新则停止刷新动画
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check leaves a spinner alone if something already stopped it.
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
        // Returns null until loadData has built the list.
        return recyclerView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The event is sent on each resume.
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
