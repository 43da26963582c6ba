/*
 * Shows a list of messages. initView sets up the title bar, then fills the messageList
 * RecyclerView with a new MyMessageListAdapter through RecyclerViewUtils.initRecyclerView. The
 * title bar has a back button that closes the screen and hides the right-hand button. It shows a
 * count between two bracket views only when countText holds text other than empty or "0".
 */
package com.eldevel.yuntoosearch.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.MyMessageListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

/**
 * 我的消息列表页
 */
public class MyMessageActivity extends BaseActivity {
    private TextView titleCountView;
    private String countText;
    private RecyclerView messageList;
    private MyMessageListAdapter messageAdapter;

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {

        return UiUtils.inflate(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        initTitleBar();
        messageList = (RecyclerView) findViewById(R.id.messageList);
        // A new adapter is created on each initView; the list setup is left to RecyclerViewUtils.
        messageAdapter = new MyMessageListAdapter();
        RecyclerViewUtils.initRecyclerView(messageList, messageAdapter);
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        //右侧搜索按钮
        findViewById(R.id.rightButton).setVisibility(View.GONE);

        //标题
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(UiUtils.decodeText("消息"));
        //动态数量
        titleCountView = (TextView) findViewById(R.id.titleCount);
        // Null, empty or "0" hides the count together with both brackets. Any other text, for
        // example "5", is shown between them.
        if (TextUtils.isEmpty(countText) || countText.equals("0")) {
            setCountVisibility(View.GONE);
        } else {
            titleCountView.setText(UiUtils.decodeText(countText));
            setCountVisibility(View.VISIBLE);
        }
    }

    /**
     * The brackets are toggled with the count, so they never appear around an empty count.
     */
    private void setCountVisibility(int visibility) {
        findViewById(R.id.leftBracket).setVisibility(visibility);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(visibility);
    }
}
