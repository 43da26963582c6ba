/*
 * Lists topics with TopicListAdapter in a RecyclerView under a title bar whose back button closes
 * the screen, whose right button is hidden and whose title is fixed; initData loads nothing here.
 */
package com.eldevel.yuntoosearch.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.TopicListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

public class TopicListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TopicListAdapter adapter;

    /**
     * 创建contentView
     *
     * @return View
     */
    @Override
    protected View createContentView() {

        return UiUtils.inflate(R.layout.activity_list);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setupTitleBar();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The adapter is built with a null argument, whereas TopicActivity passes a topic id to
        // its adapter.
        adapter = new TopicListAdapter(null);
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
    }

    private void setupTitleBar() {
        //返回键
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This screen has no right-hand action, so the shared title bar button is removed from
        // layout.
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName)).setText(UiUtils.text("专题"));
    }
}
