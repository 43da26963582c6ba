/*
 * newInstance makes a new fragment on every call, and each fragment builds its own adapter in
 * onCreateView, so a recreated view starts a fresh list. One LoadingFooter turns the refresh
 * spinner off when the adapter reports a load finished; the artists adapter takes it through
 * setCallback, the others through setListener. Pull-to-refresh calls onRetry and stops the spinner
 * after 5500 ms at the latest.
 */
package com.eldevel.yuntoosearch.activity.fragment.findfragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntoosearch.activity.adapter.FindArtsPagerListAdapter;
import com.eldevel.yuntoosearch.activity.adapter.FindHotPagerListAdapter;
import com.eldevel.yuntoosearch.activity.adapter.FindTopicPagerListAdapter;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

/**
 * One page of FindViewPagerAdapter (titles findPagerArray): 0 hot galleries, 1 artists, 2 topics,
 * each a Find*PagerListAdapter in a pull-to-refresh list.
 */
public class FindFragment extends Fragment {

    /**
     * Used by the footer and the refresh timer, which both switch its spinner off.
     */
    private RefreshLayout2 refreshLayout;
    /**
     * Held as BaseRecyclerViewAdapter, so refresh can call onRetry whatever the page.
     */
    private BaseRecyclerViewAdapter adapter;

    public static FindFragment newInstance(int position) {
        FindFragment fragment = new FindFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choice_hot, container, false);
        refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
        // Shared by all three page types, so the spinner stops the same way whichever adapter is
        // built.
        LoadingFooter footer = new LoadingFooter() {
            @Override
            public void onLoadFinished() {
                refreshLayout.setRefreshing(false);
            }
        };
        // Any position other than 0 or 1 shows topics.
        switch (getArguments().getInt("position")) {
            case 0:
                FindHotPagerListAdapter hot = new FindHotPagerListAdapter();
                hot.setListener(footer);
                adapter = hot;
                break;
            case 1:
                FindArtsPagerListAdapter arts = new FindArtsPagerListAdapter();
                arts.setCallback(footer);
                adapter = arts;
                break;
            default:
                FindTopicPagerListAdapter topics = new FindTopicPagerListAdapter();
                topics.setListener(footer);
                adapter = topics;
                break;
        }
        // The spinner is switched on before the list is set up; the footer turns it off once a
        // load finishes.
        refreshLayout.setRefreshing(true);
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onRetry reloads the existing adapter; a new adapter is made only when
                // onCreateView runs again.
                adapter.onRetry();
                // As a fallback, the spinner stops after 5500 ms even if no load-finished report
                // arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 5500);
            }
        });
        return rootView;
    }
}
