/*
 * Shows a list backed by ChoiceHotPagerListAdapter inside a pull-to-refresh layout. createView
 * inflates the layout and wires the refresh listener, and loadData later builds the RecyclerView
 * and adapter once and then signals loadCallback. The adapter's LoadingFooter hides the spinner
 * when a load finishes, and a 5500 ms timer hides it anyway if no finish arrives. While resumed,
 * the fragment listens on the EventBus for IntPair events and asks the adapter to jump to the
 * position they carry.
 */
package com.eldevel.yuntoosearch.activity.fragment.choicefragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.IntPair;
import com.eldevel.yuntoosearch.activity.adapter.ChoiceHotPagerListAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceHotFragment extends BaseFragment {
    private View rootView;

    private ChoiceHotPagerListAdapter adapter;
    private RefreshLayout2 refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because loadData looks up the list inside it later, so createView must
        // run before loadData.
        rootView = inflater.inflate(R.layout.fragment_choice_hot, null);
        initRefreshLayout();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // recyclerView doubles as a first-load flag: later calls skip the rebuild and only repeat
        // the callback and the loaded flag.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // The spinner is turned on before the adapter exists, and the footer's onLoadFinished
            // is the normal path that turns it off.
            refreshLayout.setRefreshing(true);
            adapter = new ChoiceHotPagerListAdapter(new LoadingFooter() {
                @Override
                public void onLoadFinished() {
                    refreshLayout.setRefreshing(false);
                }
            });
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }

        if (loadCallback != null) {
            loadCallback.onLoaded();
        }

        // Set after the callback, so the flag becomes true only once setup and notification are
        // both done.
        loaded = true;
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull before loadData has run finds adapter null, and then only the timeout
                // below runs.
                if (adapter != null) {
                    adapter.onRetry();
                }
                // Fallback: 5500 ms after the pull, the spinner is cleared if it is still showing,
                // so a retry that never reaches onLoadFinished cannot leave it spinning.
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

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so IntPair events are delivered only while the
        // fragment is resumed and each register has a matching unregister.
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(getActivity() , "findthemeshowed");
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPair event) {
        // event.first is taken as the target position; any exception from the adapter is printed
        // and swallowed so a bad position does not end the main-thread call.
        try {
            if (adapter != null) {
                adapter.setCurrentPage(event.first);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }
}
