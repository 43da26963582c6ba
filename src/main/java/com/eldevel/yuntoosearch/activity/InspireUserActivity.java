/*
 * Lists the users inspired by a story and shows their count in the title. initData unpacks a
 * Parcelable InspireUserListBean and the story id from the intent. initView passes both to
 * InspireUserListAdapter together with a callback that the adapter can call with a "count" entry.
 * That callback shows the count between two bracket views, or hides the count and both brackets.
 * The title bar starts with the count group hidden.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.InspireUserListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.DetailInfoBean;
import com.eldevel.yuntoosearch.bean.InspireUserListBean;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

import java.util.List;
import java.util.Map;

public class InspireUserActivity extends BaseActivity{

    private RecyclerView recyclerView;
    private InspireUserListAdapter adapter;

    /**
     * Stays null if reading the extras failed, and the adapter then receives null.
     */
    private List<DetailInfoBean.DataEntity.InspiredUserListEntity> inspiredUsers;
    private String storyId;
    private TextView titleCountView;

    @Override
    protected void initData() {
        try {
            Intent intent = getIntent();
            // A missing "inspireList" extra makes getUserList throw; the catch then leaves both
            // inspiredUsers and storyId null, because storyId is read after it.
            final InspireUserListBean inspireUsers = (InspireUserListBean) intent.getParcelableExtra("inspireList");
            inspiredUsers = inspireUsers.getUserList();
            storyId = intent.getStringExtra("storyId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_subscribe_arts);
    }

    @Override
    protected void initView() {
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.subscribeList);
        // The callback runs whenever the adapter invokes it, so the title count follows the
        // adapter's own count rather than the initial list size.
        adapter = new InspireUserListAdapter(inspiredUsers, storyId, new ContinueCallback() {
            @Override
            public void continueRunnable(Map<String, String> params) {
                // The view is looked up on each callback and cached in the field; it is the same
                // view that setCountVisibility toggles.
                titleCountView = (TextView) findViewById(R.id.titleCount);

                String countString = params.get("count");
                // 数量为空或为 0 时隐藏
                if (!TextUtils.isEmpty(countString) && !countString.equals("0")) {
                    // For a count of "3" the title shows the list name followed by the brackets
                    // around 3.
                    titleCountView.setText(UiUtils.convertText(countString));
                    setCountVisibility(View.VISIBLE);
                } else {
                    setCountVisibility(View.GONE);
                }
            }
        });
        RecyclerViewUtils.initRecyclerView(recyclerView,adapter);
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

        findViewById(R.id.rightButton).setVisibility(View.GONE);

        TextView text = (TextView) findViewById(R.id.titleName);
        text.setText(UiUtils.convertText(getString(R.string.inspireUserList)));

        // The count is hidden until the adapter reports a non-empty, non-zero value.
        setCountVisibility(View.GONE);
    }

    /**
     * 设置标题中数量及括号的可见性
     */
    private void setCountVisibility(int visibility) {
        // The brackets and the number are toggled together, so a bracket never shows without a
        // count.
        findViewById(R.id.leftBracket).setVisibility(visibility);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
