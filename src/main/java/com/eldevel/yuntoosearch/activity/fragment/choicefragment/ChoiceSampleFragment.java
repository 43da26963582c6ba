/*
 * Shows a ChoiceRecommentListAdapter list for the style string in its arguments, inside a
 * pull-to-refresh layout. createView wires the refresh listener before loadData builds the list
 * once and passes the adapter the refresh layout. A pull reloads the adapter after one second, and
 * a 5500 ms timer clears the spinner if it is still on. EventBus delivery follows visibility:
 * onVisible registers and onInvisible unregisters, and while visible, LoggedInEvents stop
 * refresh and playback and ScrollToPositionEvents scroll the list.
 */
package com.eldevel.yuntoosearch.activity.fragment.choicefragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.event.ScrollToPositionEvent;
import com.eldevel.yuntoosearch.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceSampleFragment extends BaseFragment {
    private View rootView;

    private ChoiceRecommentListAdapter adapter;
    private RefreshLayout2 refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_choice_hot layout; the refreshLayout and recommend_list_rl ids looked
        // up later come from it.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        initRefreshLayout();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // The style comes from the arguments, so the fragment must be created with a Bundle; a
            // null or empty style falls back to "1", so "3" gives adapter style "3" and "" gives
            // "1".
            String style = getArguments().getString("style");
            adapter = new ChoiceRecommentListAdapter(TextUtils.isEmpty(style) ? "1" : style, refreshLayout);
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
                        // The reload waits 1000 ms; adapter is checked when the pull happens, not
                        // when the runnable runs.
                        UiUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh();
                            }
                        }, 1000);
                    }
                    // Fallback: 5500 ms after the pull, the spinner is cleared if it is still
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
        try {
            // The null checks let pausing work before loadData has built the list.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (adapter != null) {
                adapter.stopPlayback();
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
            if (adapter != null) {
                adapter.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the register in onVisible.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoggedInEvent event) {
        // The class lock is the same one ChoiceRecommendFragment's LoggedInEvent handler takes.
        synchronized (ChoiceSampleFragment.class) {
            try {
                refreshLayout.setRefreshing(false);
                adapter.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToPositionEvent event) {
        // The event's position is the target passed to scrollToNext.
        int position = event.getPosition();
        Logger.log("当前接收标签");
        adapter.scrollToNext(position);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        EventBus.getDefault().register(this);
    }
}
