/*
 * Shows the user's subscription list with a count in the title, taken from the "itemCount" intent
 * extra. That extra is text in the form "(N)". A broadcast receiver for ACCOUNT_SUBSCRIBE_STATE
 * handles unsubscribes: it lowers the count, hides the count at zero, and removes the user from
 * MySubscribeListAdapter. The receiver is registered in initData and unregistered in onDestroy, so
 * it keeps working while the screen is paused. A loading overlay in the frame stays until a
 * LoadedEvent with a true flag arrives, and EventBus listens only between onResume and onPause.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.MySubscribeListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订阅列表
 */
public class SubscribeListActivity extends BaseActivity {

    private FrameLayout frame;
    private RecyclerView subscribeList;
    private BroadcastReceiver receiver;
    private MySubscribeListAdapter adapter;
    private TextView titleCount;
    /**
     * Holds the count as "(N)". The receiver parses it and rewrites it after each unsubscribe.
     */
    private String itemCountText;
    private View loadingView;
    /**
     * Set once the overlay has been removed, so initView does not add the overlay again after
     * that.
     */
    private boolean loadingRemoved = false;

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter("ACCOUNT_SUBSCRIBE_STATE");

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // A missing extra counts as a subscribe, and subscribe broadcasts are
                        // ignored.
                        boolean isSubscribe = intent.getBooleanExtra("isSubscribe", true);

                        String userId = intent.getStringExtra("userId");

                        if (!isSubscribe) {
                            int itemCount = 0;
                            try {
                                // The first and last characters are stripped before parsing, so
                                // "(5)" gives 5 and the text becomes "(4)". A missing or malformed
                                // value leaves itemCount at 0, and the title is not touched.
                                itemCount = Integer.parseInt(itemCountText.substring(1, itemCountText.length() - 1));
                                itemCountText = "(" + (itemCount - 1) + ")";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // After the decrement, a count of 5 becomes 4 and "(4)" is shown. A
                            // count of 1 becomes 0 and the count view is hidden.
                            if (itemCount >= 1) {
                                itemCount = itemCount - 1;
                                if(titleCount != null && itemCount > 0) {
                                    titleCount.setText(UiUtils.formatText("(" + itemCount + ")"));
                                } else if(itemCount <= 0){
                                    setTitleCountVisibility(View.GONE);
                                }
                            }

                            // The row is removed only when a user id came with the broadcast.
                            // Failures inside the adapter are logged.
                            if (adapter != null && !TextUtils.isEmpty(userId)) {
                                try {
                                    adapter.removeSubscribe(userId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };
        }

        registerReceiver(receiver, filter);
        // The count text is read after registration. The receiver uses it only when a broadcast
        // arrives.
        itemCountText = getIntent().getStringExtra("itemCount");
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_subscribe_arts);
    }

    public void showLoading() {
        loadingView = UiUtils.inflate(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.log("当前进入了加载动画方法中");
        try {
            frame.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frame.addView(loadingView);
    }

    @Override
    protected void initView() {
        initTitleBar();

        // frame must be assigned before showLoading, which adds the overlay to it.
        frame = (FrameLayout) findViewById(R.id.frame);

        if(!loadingRemoved) {
            showLoading();
        }

        subscribeList = (RecyclerView) findViewById(R.id.subscribeList);
        adapter = new MySubscribeListAdapter();

        RecyclerViewUtils.initRecyclerView(subscribeList, adapter);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        findViewById(R.id.rightButton).setVisibility(View.GONE);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(UiUtils.formatText(getString(R.string.my_subscribeUser)));

        titleCount = (TextView) findViewById(R.id.titleCount);
        // The count is hidden when the extra is missing, empty, "0" or "(0)".
        if(!TextUtils.isEmpty(itemCountText)
                && !itemCountText.equals("0")
                && !itemCountText.equals("(0)")) {
            titleCount.setText(UiUtils.formatText(itemCountText));
            setTitleCountVisibility(View.VISIBLE);
        } else {
            setTitleCountVisibility(View.GONE);
        }
    }

    private void setTitleCountVisibility(int visibility) {
        // Both bracket views are always hidden, whatever the argument. The parentheses come from
        // the count text itself.
        findViewById(R.id.leftBracket).setVisibility(View.GONE);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with the registration in initData.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent msg) {
        if(msg.getFlag()) {
            Logger.log("进入移除动画方法");
            frame.removeView(loadingView);

            loadingRemoved = true;
        }
    }
}
