/*
 * Shows a TopicListAdapter list inside a pull-to-refresh layout. createView wires the refresh
 * listener, then loadData builds the RecyclerView and adapter once and passes the adapter the
 * refresh layout. A pull asks the adapter to retry after one second, and a 5500 ms timer clears
 * the spinner if it is still showing. EventBus registration follows visibility, and while visible,
 * LoggedInEvents clear the spinner and ScrollToPositionEvents move the list to a data position.
 * There is no playback to stop here, so pause and invisibility only clear the spinner.
 */
package com.eldevel.yuntoosearch.activity.fragment.choicefragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.event.ScrollToPositionEvent;
import com.eldevel.yuntoosearch.activity.adapter.TopicListAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceTopicFragment extends BaseFragment {
    private View rootView;

    private TopicListAdapter adapter;
    private RefreshLayout2 refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same fragment_choice_hot layout as the hot and sample fragments; the
        // refreshLayout and recommend_list_rl ids come from it.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        initRefreshLayout();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // The adapter takes refreshLayout, so createView must have run first or it receives
            // null.
            adapter = new TopicListAdapter(refreshLayout);
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }

        if (loadCallback != null) {
            loadCallback.onLoaded();
        }

        loaded = true;
    }

    private void initRefreshLayout() {
        // The guard keeps a single listener even if initRefreshLayout is called again.
        if (refreshLayout == null) {
            refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (adapter != null) {
                        // After a 1000 ms delay, the adapter's onRetry is called, not refresh as
                        // in the recommend lists.
                        UiUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.onRetry();
                            }
                        }, 1000);
                    }
                    // Fallback: 5500 ms after the pull, the spinner is forced off if it is still
                    // showing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 5500);
                }
            });
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner is cleared on pause; this adapter has no playback to stop.
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the register in onVisible.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoggedInEvent event) {
        // The lock is this class's own, not the one shared by the recommend and sample fragments.
        synchronized (ChoiceTopicFragment.class) {
            try {
                refreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToPositionEvent event) {
        int position = event.getPosition();
        Logger.log("当前接收标签");
        // The event's position goes to scrollToNext, as in the other lists.
        adapter.scrollToNext(position);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        EventBus.getDefault().register(this);
    }
}
