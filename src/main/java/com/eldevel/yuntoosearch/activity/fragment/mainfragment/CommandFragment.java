/*
 * Shows the recommended-content list. createView inflates the layout, wires the search button and
 * builds the pull-to-refresh control. loadData then creates the list adapter once, passing it that
 * refresh control and the "style" argument. A pull, or a scrollToTop call while the list sits at
 * its top, schedules adapter.refresh() one second later, and a separate 5.5 second timer clears
 * the spinner if it is still showing. Pausing or hiding the fragment stops the spinner and asks
 * the adapter to stop playback. loadData relies on createView having run first, because it reads
 * rootView and hands refreshLayout to the adapter.
 */
package com.eldevel.yuntoosearch.activity.fragment.mainfragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntoosearch.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.D_LinearLayoutManager;
import com.eldevel.yuntoosearch.view.SearchPopView;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

/**
 * 描述：推荐栏首页
 */
public class CommandFragment extends BaseFragment {
    private View rootView;
    private ChoiceRecommentListAdapter adapter;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private View titleLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params declared on the root of fragment_command are not
        // resolved against the container.
        rootView = inflater.inflate(R.layout.fragment_command, null);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        TextView title = (TextView) rootView.findViewById(R.id.titleName);
        title.setText(UiUtils.convertText("精选"));
        // The empty listener makes the title bar clickable, so taps on it are consumed there.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The view with id backButton acts as the search button on this page and opens the search
        // popup.
        ImageView searchButton = (ImageView) rootView.findViewById(R.id.backButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPopView.showSearchPopView();
            }
        });
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);

        // The refresh control has to exist before loadData runs, because the adapter is
        // constructed with it.
        initRefreshLayout();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // This guard makes later loadData calls keep the existing list and adapter instead of
        // building a second adapter.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // getArguments() must be non-null here; FragmentFactory supplies style "1". A missing
            // or empty style also falls back to "1".
            String style = getArguments().getString("style");
            adapter = new ChoiceRecommentListAdapter(TextUtils.isEmpty(style) ? "1" : style, refreshLayout);

            recyclerView.setLayoutManager(new D_LinearLayoutManager(UiUtils.getContext()));
            try {
                // The adapter is given the list before setAdapter; scrollToTop later asks the
                // adapter for the list through getRecyclerView(). Any exception here is only
                // printed.
                if (adapter instanceof BaseRecyclerViewAdapter) {
                    adapter.setRecyclerView(recyclerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recyclerView.setAdapter(adapter);
        }
        // The callback fires and loaded is set on every call, including calls where the adapter
        // already existed.
        if (loadCallback != null) {
            loadCallback.onLoaded();
        }
        loaded = true;
    }

    /**
     * 初始化刷新控件
     */

    private void initRefreshLayout() {
        if (refreshLayout == null) {
            refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);
            // On a pull, the adapter reload waits one second. The 5500 ms timer is a fallback that
            // hides the spinner if nothing else has turned it off by then.
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (adapter != null) {
                        UiUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh();
                            }
                        }, 1000);
                    }
                    // new Handler() binds to the looper of the thread that calls onRefresh.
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
    public void onPause() {
        super.onPause();
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (null != adapter)
                adapter.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (null != adapter)
                adapter.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the adapter has a header and the first visible item (position 0 or 1) sits flush at the
     * top, this shows the spinner and reloads after one second; otherwise it jumps to position 0.
     * Either way the app bar expands. Example: first visible position 1 with top 0 refreshes,
     * while position 5 only scrolls. Any exception is swallowed silently.
     */
    public void scrollToTop() {
        ChoiceRecommentListAdapter adapter = this.adapter;
        try {
            if (adapter != null) {
                final RecyclerView recyclerView = adapter.getRecyclerView();
                View header = adapter.getHeaderView();
                LinearLayoutManager o = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int position = o.findFirstVisibleItemPosition();
                View firstView = recyclerView.getLayoutManager()
                        .findViewByPosition(position);
                if (header != null
                        && (position == 0 || position == 1) && firstView.getTop() == 0) {
                    if (this.adapter != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This goes through the field rather than the local copy, so it uses
                            // whichever adapter is current when the delay ends.
                            CommandFragment.this.adapter.refresh();
                        }
                    }, 1000);
                } else {
                    recyclerView.scrollToPosition(0);

                }
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true);
                }
            }
        } catch (Exception e) {
        }

    }
}
