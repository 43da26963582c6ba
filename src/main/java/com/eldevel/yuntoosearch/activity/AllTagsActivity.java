/*
 * Lists all subscription tags in a three-column grid whose first and last items take the full row
 * width. The back button closes the page, and tapping the title scrolls the list to the top. The
 * right button opens the user's subscribed tags, or sends a guest to LoginActivity with
 * continueFlag set. A LoggedInEvent received while the page is resumed opens the subscribed-tags
 * page when the event asks to continue after login.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.activity.adapter.AllTagsPagerListAdapter;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有订阅标签 的 pagerList 的 Activity
 */
public class AllTagsActivity extends BaseActivity {

    private RecyclerView tagsList;
    private AllTagsPagerListAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_alltags);
    }

    @Override
    protected void initView() {
        //设置头部 view 及 按钮 点击事件
        setupHeaderButtons();
        //初始化 list
        setupTagsList();

        findViewById(R.id.titleNameLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tagsList.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 设置 tagList
     */
    private void setupTagsList() {
        // The setup runs only once; later calls find tagsList already set and do nothing.
        if (tagsList == null) {
            tagsList = (RecyclerView) findViewById(R.id.tagsList);
            tagsList.invalidateItemDecorations();
            GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 10 items, positions 0 and 9 span all 3 columns and positions 1
                    // to 8 take one column each; while adapter is still null, only position 0
                    // spans the row.
                    return position == 0 || (adapter != null && position == adapter.getItemCount() - 1) ? 3 : 1;
                }
            });
            tagsList.setLayoutManager(manager);
            if (adapter == null) {
                adapter = new AllTagsPagerListAdapter();
            }
            tagsList.setAdapter(adapter);
            adapter.setRecyclerView(tagsList);
        }
    }

    /**
     * 设置头部 view 及 按钮 点击事件
     */
    private void setupHeaderButtons() {
        // 返回按钮
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置添加按钮 该按钮跳转到 我的订阅
        findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isLoggedIn()) {
                    startActivity(new Intent(AllTagsActivity.this, MySubscribeTagsActivity.class));
                } else {
                    Intent intent = new Intent(AllTagsActivity.this, LoginActivity.class);
                    // continueFlag is passed to LoginActivity; onEvent below opens the
                    // subscribed-tags page when a LoggedInEvent reports continueAfterLogin().
                    intent.putExtra("continueFlag", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so events are received only between onResume
        // and onPause.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoggedInEvent event) {
        // 跳转到 我的订阅界面
        if (event.continueAfterLogin()) {
            startActivity(new Intent(this, MySubscribeTagsActivity.class));
        }
    }
}
