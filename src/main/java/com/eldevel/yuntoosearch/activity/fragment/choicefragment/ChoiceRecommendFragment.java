/*
 * Hosts the style "1" recommendation list in a pull-to-refresh layout and keeps it in step with
 * login state. onCreate registers a receiver for USER_INFO_STATE broadcasts that updates the push
 * alias and reloads the adapter, and onDestroy unregisters it. createView wires the refresh
 * listener, then loadData builds the RecyclerView and ChoiceRecommentListAdapter once, handing the
 * adapter the refresh layout. EventBus registration follows visibility: onVisible registers and
 * onInvisible unregisters, and in between LoggedInEvents stop refresh and playback while
 * ScrollToPositionEvents scroll the list.
 */
package com.eldevel.yuntoosearch.activity.fragment.choicefragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.event.ScrollToPositionEvent;
import com.eldevel.yuntoosearch.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceRecommendFragment extends BaseFragment {
    public ChoiceRecommentListAdapter adapter;
    public RefreshLayout2 refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    public static boolean isLoaded = false;
    private BroadcastReceiver loginReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_INFO_STATE");
        // The receiver is built once and reused; it stays registered on the host activity until
        // onDestroy.
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // When logged in, the push alias is set to the user's USER_ID, otherwise
                        // setAlias is called with an empty string; both callbacks ignore the
                        // result.
                        if (UserManager.isLogin()) {
                            JPushInterface.setAlias(UiUtils.getContext(), UserManager.getUserInfo().USER_ID, new TagAliasCallback() {

                                @Override
                                public void gotResult(int arg0, String arg1, Set<String> arg2) {
                                }
                            });
                        } else {
                            JPushInterface.setAlias(UiUtils.getContext(), "", new TagAliasCallback() {

                                @Override
                                public void gotResult(int arg0, String arg1, Set<String> arg2) {

                                }
                            });
                        }
                        // The adapter reload runs after the alias update in both branches and is
                        // skipped when the list has not been built yet.
                        if (adapter != null) {
                            adapter.refresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // Registered on the activity, so the unregister in onDestroy must reach the same activity.
        getActivity().registerReceiver(loginReceiver, filter);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choice_recommend, null);
        initRefreshLayout();
        return rootView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // loadData may run more than once; initRecyclerView builds the list only on the first
        // call.
        initRecyclerView();

        if (loadCallback != null) {
            loadCallback.onLoaded();
        }

        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecyclerView(){
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_list_rl);
            // The style is fixed to "1" here and does not come from the fragment's arguments.
            String style = "1";
            // The adapter receives refreshLayout, so createView, which creates it, has to run
            // before loadData or the adapter gets null.
            adapter = new ChoiceRecommentListAdapter(style, refreshLayout);
            RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        }
    }

    public void initRefreshLayout() {
        // The guard keeps a single listener even if initRefreshLayout is called again.
        if (refreshLayout == null) {
            refreshLayout = (RefreshLayout2) rootView.findViewById(R.id.recommend_refreshLayout);
            refreshLayout.setOnRefreshListener(new RefreshLayout2.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (adapter != null) {
                        // The reload waits 1000 ms after the pull; adapter is checked when the
                        // pull happens, not when the runnable runs.
                        UiUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh();
                            }
                        }, 1000);
                    }
                    // Fallback timer: for a pull at t=0, the reload starts at 1000 ms and the
                    // spinner is forced off at 5500 ms if it is still showing.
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
    public void onPause() {
        super.onPause();
        // Pausing clears the spinner and stops the adapter's playback; any exception is printed
        // and ignored.
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            adapter.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        if (loginReceiver != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            adapter.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pairs with the register in onVisible, so visibility rather than resume decides when
        // events arrive.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoggedInEvent event) {
        // Same lock as ChoiceSampleFragment's handler for this event
        synchronized (ChoiceSampleFragment.class) {
            try {
                // A LoggedInEvent clears the spinner and stops playback, the same steps taken on
                // pause and on becoming invisible.
                refreshLayout.setRefreshing(false);
                adapter.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToPositionEvent event) {
        // The position carried by the event is the target for scrollToNext.
        int position = event.getPosition();
        Logger.log("当前接收标签");
        adapter.scrollToNext(position);
    }
}
