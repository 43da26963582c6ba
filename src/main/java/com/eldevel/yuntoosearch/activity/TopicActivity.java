/*
 * Shows one topic's detail list in a RecyclerView inside a pull-to-refresh layout, under a title
 * bar with back and share buttons. initData reads the topic id from the launching intent. It takes
 * the title and cover from extras when both are present; otherwise it fetches them asynchronously
 * from the subject API. The share button hands that title, cover and a link built from the id to
 * the share popup. A full-screen loading overlay covers the detail frame until the adapter side
 * signals completion. Those signals arrive only while the screen is resumed, because EventBus
 * registration is tied to onResume and onPause.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.TopicDetailListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.bean.FindListBean;
import com.eldevel.yuntoosearch.bean.TopicDetailBean;
import com.eldevel.yuntoosearch.bean.parser.TopicDetailsBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.SharePopView;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicActivity extends BaseActivity {

    private TextView titleView;
    private ImageView rightButton;
    private TopicDetailListAdapter adapter;
    private String topicId;
    private String shareUrl;
    /**
     * Filled either from the intent extras or later by the network callback, so they stay null
     * until that request succeeds.
     */
    public String title;
    public String cover;
    private RefreshLayout3 refreshLayout;
    private ImageView backButton;
    private View loadingView;
    private FrameLayout detailFrame;
    /**
     * 创建contentView
     *
     * @return View
     */
    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_topic,null);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        try {
            topicId = intent.getStringExtra("id");
            // The id is appended as the query part of the share link; a missing "id" extra is
            // concatenated as the text "null".
            shareUrl = "http://www.topicshare.example/#/topicDetail?" + topicId;
            // Both extras must be present; if either is missing, title and cover are both fetched
            // from the server instead.
            if(intent.hasExtra("title")&&intent.hasExtra("cover")){
                title = intent.getStringExtra("title");
                cover = intent.getStringExtra("cover");
            }else{
                // Asynchronous lookup of this topic; the parser turns the reply into a
                // TopicDetailBean, and failures leave title and cover unset.
                HttpClient.request(ApiConfig.baseUrl + "api/subject/" + topicId + "/", RequestParams.create(), new TopicDetailsBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object bean) {
                        try {
                            TopicDetailBean bean1 = (TopicDetailBean) bean;
                            // Only a success flag of 1 means data is usable; any other value
                            // leaves title and cover as they were.
                            if (1 == bean1.success) {

                                FindListBean.DataEntity.SubjectsEntity data = bean1.data;
                                // The subject name arrives encoded and is decoded with the same
                                // StringUtils pairing used for user nicknames.
                                title = StringUtils.decode(data.subject_name);
                                cover = data.cover;
                            }
                        }catch (Exception e){

                        }

                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Overwrites the stored CACHE_DETAIL_IMAGEINFO entry with an empty string each time data
        // is initialised; apply() writes it asynchronously.
        UserManager.getPreferences().edit().putString("CACHE_DETAIL_IMAGEINFO","").apply();
    }

    @Override
    protected void initView() {
        bindViews();
        refreshLayout= (RefreshLayout3) findViewById(R.id.topicContentView);
        RecyclerView recyclerView = (RecyclerView)refreshLayout.findViewById(R.id.topic_recycler);
        // The adapter receives topicId as initData set it.
        adapter = new TopicDetailListAdapter(topicId);
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        setRefreshListener();
    }


    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshLayout3.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling only stops the spinner at once; no data is reloaded here.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void bindViews() {
        detailFrame = (FrameLayout) findViewById(R.id.detail_frame_layout);
        backButton = (ImageView) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleName);
        rightButton = (ImageView) findViewById(R.id.rightButton);
        titleView.setText(UiUtils.text(""));
        rightButton.setImageResource(R.drawable.icon_image_share);
        setClickListeners(backButton);
        setClickListeners(rightButton);

        // The full-screen loading overlay stays over the detail frame until a LoadedEvent
        // with a true flag removes it.
        showLoadingView();
    }


    /**
     * One shared listener dispatches on the clicked view's id, so the same method serves both
     * title bar buttons.
     */
    private void setClickListeners(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rightButton:
                        if (!TextUtils.isEmpty(shareUrl)) {
                            // The title is passed twice, as the popup's title and as its text,
                            // with the cover as the image.
                            SharePopView.showSharePopw(title, shareUrl, title, cover);
                        }
                        break;
                    case R.id.backButton:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps calls balanced, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each call inflates a fresh overlay and overwrites loadingView, so onEvent can only remove
     * the most recently added one.
     */
    public void showLoadingView() {
        loadingView = UiUtils.inflate(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);

        try {
            detailFrame.removeView(loadingView);
        }catch (Exception e){
            e.printStackTrace();
        }
        detailFrame.addView(loadingView);
    }

    /**
     * Delivered on the main thread because it changes the view tree; a false flag leaves the
     * overlay in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent event) {
        if (event.getFlag()) {
            detailFrame.removeView(loadingView);
        }
    }

}
