/*
 * Shows the video list. createView inflates the layout, wires the search button and sets up the
 * pull-to-refresh control. loadData then builds a SampleVideoAdapter once from the "style"
 * argument and that refresh control. Pulling down, or calling scrollToTop while the list is
 * already at its header, reloads the adapter after a one-second delay, and a 5.5 second timer
 * clears any spinner still showing. onPause and onHide both stop the spinner and any playback in
 * the adapter.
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
import com.eldevel.yuntoosearch.activity.adapter.SampleVideoAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.SearchPopView;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

/**
 * 描述：视频栏首页
 */
public class SampleVideoFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private SampleVideoAdapter adapter;
    private View titleLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, null);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        TextView title = (TextView) rootView.findViewById(R.id.titleName);
        title.setText(UiUtils.convertText("视频"));
        // The empty listener makes the title bar clickable, so taps on it are consumed there.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The view with id backButton acts as the search button on this page.
        ImageView searchButton = (ImageView) rootView.findViewById(R.id.backButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPopView.showSearchPopView();
            }
        });
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        // This must run before loadData, which passes refreshLayout into the adapter.
        initRefreshLayout();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // Creates the list and adapter only on the first call; later calls keep them.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // getArguments() must be non-null; FragmentFactory passes "3" here. A missing or empty
            // style falls back to "1".
            String style = getArguments().getString("style");
            adapter = new SampleVideoAdapter(TextUtils.isEmpty(style) ? "1" : style, refreshLayout);
            // scrollToTop later casts the list's layout manager to LinearLayoutManager and gets
            // the list back from the adapter. If either fails, its catch swallows the error and
            // nothing happens.
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }
        // The callback fires and loaded is set on every call, even when nothing new was built.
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

            // A pull reloads the adapter after one second; if the adapter is still null, only the
            // fallback timer below is scheduled.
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

                    // new Handler() binds to the calling thread's looper. After 5500 ms this
                    // clears a spinner that is still on.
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
     * If the adapter has a header and the first visible item is position 0 or 1 with its top at 0,
     * this shows the spinner and refreshes after one second; otherwise it jumps to position 0. For
     * example, position 0 at top 0 refreshes, while position 7 just scrolls. The app bar expands
     * in both cases, and any exception is swallowed silently.
     */
    public void scrollToTop() {
        SampleVideoAdapter adapter = this.adapter;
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
                            // This uses the field, not the local copy, so the adapter that is
                            // current when the delay ends is the one refreshed.
                            SampleVideoFragment.this.adapter.refresh();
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
