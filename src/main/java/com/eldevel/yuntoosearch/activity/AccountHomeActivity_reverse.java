/*
 * Shows one account's home page as a RecyclerView fed by AcountHomeAdapter, with a title bar whose
 * right-hand button shares the page. initData runs first: it finishes one earlier copy of this
 * screen and copies the id, name and cover extras into params. initView then hands accountId and
 * params to the adapter. share and onDestroy both read state from that adapter. share reads its
 * share text and onDestroy reads its subscription flag, broadcasting the flag with the account id
 * when the screen closes.
 */
package com.eldevel.yuntoosearch.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.AcountHomeAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.SharePopView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountHomeActivity_reverse extends BaseActivity {

    private ImageView backButton;
    private ImageView rightButton;
    private TextView titleName;
    private RecyclerView recyclerView;
    /**
     * Request values passed to the adapter: "id" is copied as given, "name" is decoded and "cover"
     * is copied as given. Both "name" and "cover" become "" when the extra is absent.
     */
    private Map<String, String> params;
    /**
     * The value stays null until the adapter provides a non-empty share text, and it keeps its
     * last value after that.
     */
    private String shareTarget;
    private AcountHomeAdapter adapter;

    private boolean isVisible = true;
    private String accountName;
    private String coverUrl;
    /**
     * This field belongs to each instance and holds the title bar view set in initView.
     */
    private View titleLayout;
    private String accountId;

    @Override
    protected void initData() {
        // This analytics event is sent every time the screen is created.
        MobclickAgent.onEvent(this, "MuseumShowed");
        // 关闭已打开的同类页面，只保留一个
        try {
            List<Activity> activiteList = UiUtils.getActivities();
            // The loop walks the list from its end and stops at the first match, so at most one
            // earlier instance is finished. Any exception from the lookup is ignored, and the page
            // still opens.
            for (int i = activiteList.size() - 1; i >= 0; i--) {
                Activity activity = activiteList.get(i);
                if (activity instanceof AccountHomeActivity_reverse) {
                    activity.finish();
                    break;
                }
            }
        } catch (Exception e) {
        }
        isVisible = true;
        Intent intent = getIntent();
        params = new HashMap<String, String>();
        // The id may be null when the caller did not pass it. That null then flows into params,
        // the share URL and the broadcast.
        accountId = intent.getStringExtra("id");
        params.put("id", accountId);
        if (intent.hasExtra("name")) {
            accountName = intent.getStringExtra("name");
        } else {
            accountName = "";
        }
        // StringUtils.decode is called only for non-empty names. With no "name" extra, accountName
        // is "" and params gets "" as well.
        params.put("name",
                TextUtils.isEmpty(accountName) ? ""
                        : StringUtils.decode(accountName));

        if (intent.hasExtra("cover")) {
            coverUrl = intent.getStringExtra("cover");
        } else {
            coverUrl = "";
        }
        params.put("cover", coverUrl);
    }

    @Override
    protected View createContentView() {

        return UiUtils.inflate(R.layout.activity_arts_reverse);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.titleLayout);
        // A white background is set in code, so it replaces whatever background the layout gives
        // this view.
        titleLayout.setBackgroundColor(UiUtils.getColor(R.color.color_ffffff));
        backButton = (ImageView) findViewById(R.id.backButton);
        titleName = (TextView) findViewById(R.id.titleName);
        rightButton = (ImageView) findViewById(R.id.rightButton);

        // The title text is hidden, so the bar shows only the back and share icons.
        titleName.setVisibility(View.GONE);
        rightButton.setImageResource(R.drawable.icon_image_share);

        bindClickListener(backButton);
        bindClickListener(rightButton);
        // 初始化RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_accounthome);
        // The callback passed here does nothing, so whatever the adapter reports through it is
        // dropped.
        adapter = new AcountHomeAdapter(accountId, params,
                new ContinueCallback() {

                    @Override
                    public void continueRunnable(Map<String, String> params) {

                    }
                });
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch works because the same listener is bound to both buttons, and the
                // view's id tells them apart.
                switch (view.getId()) {
                    case R.id.backButton:
                        AccountHomeActivity_reverse.this.finish();
                        break;
                    case R.id.rightButton:
                        share();
                        break;
                }
            }
        });
    }

    private void share() {
        // The condition is met only when the adapter exists and its shareText is both non-null and
        // non-empty. Otherwise the previous shareTarget is kept.
        if (adapter != null && adapter.shareText != null
                & !TextUtils.isEmpty(adapter.shareText)) {
            shareTarget = adapter.shareText;
        }
        try {
            String info = "向你分享 「" + StringUtils.decode(accountName) + "」 的个人主页";
            // A logged-in user with a nickname gets the decoded nickname as the prefix. Anyone
            // else gets "我" as the prefix, so the message always starts with a speaker.
            if (UserManager.isLogin() && !TextUtils.isEmpty(UserManager.getUserInfo().NICKNAME)) {
                info = StringUtils.decode(UserManager.getUserInfo().NICKNAME) + " " + info;
            } else {
                info = "我 " + info;
            }
            // The page link is built by appending accountId to a fixed URL. If the id is null, the
            // text "null" ends up in the link.
            SharePopView.showSharePopw(info, "http://www.studio.example/#/otherUser?id=" + accountId, shareTarget, coverUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isVisible) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After the first pause, isVisible stays false. Nothing in this class sets it back to true
        // except initData.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 把订阅状态广播给其他页面
        if (adapter != null) {
            try {
                // Other screens listening for this action can update their subscribe button once
                // this page closes. The extras are "isSubscribe" (the adapter's current state) and
                // "userId" (this account's id).
                Intent receiverIntent = new Intent("ACCOUNT_SUBSCRIBE_STATE");
                receiverIntent.putExtra("isSubscribe", adapter.isSubscribed());
                receiverIntent.putExtra("userId", accountId);
                sendBroadcast(receiverIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
