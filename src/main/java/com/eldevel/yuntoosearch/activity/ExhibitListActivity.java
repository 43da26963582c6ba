/*
 * Lists exhibits in a RecyclerView under a title bar whose only action is back. While the screen
 * is resumed it is registered on the default EventBus. Each ScrollToPositionEvent received on the
 * main thread passes its position to the adapter's scrollToNext.
 */
package com.eldevel.yuntoosearch.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.ExhibitListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.event.ScrollToPositionEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExhibitListActivity extends BaseActivity{

    /** 列表展示*/
    private RecyclerView recyclerView;//展览列表
    private ExhibitListAdapter adapter;//展览适配器

    @Override
    protected void initData() {
    }


    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_list);
    }


    @Override
    protected void initView() {
        initTitleBar();
        initRecyclerView();
    }


    /**
     * The adapter is built with no arguments here; RecyclerViewUtils attaches it to the list.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        adapter = new ExhibitListAdapter();
        RecyclerViewUtils.initRecyclerView(recyclerView,adapter);
    }


    private void initTitleBar() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right title-bar button is hidden because this screen has no second action.
        findViewById(R.id.rightButton).setVisibility(View.GONE);

        TextView text = (TextView) findViewById(R.id.titleName);

        // The title text goes through UiUtils.convertText before it is shown, as the other
        // screens' titles do.
        text.setText(UiUtils.convertText("展览"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so ScrollToPositionEvents posted while the screen is paused
        // are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters in onPause to balance the register in onResume, so the activity is never
        // registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToPositionEvent event) {
        int position = event.getPosition();
        Logger.log("当前接收标签");
        // Relies on initView having created the adapter before the activity first resumes and
        // registers for events.
        adapter.scrollToNext(position);
    }

}
