/*
 * Shows the user's published items in a two-column staggered grid, with a count beside the title
 * and a full-screen loading view laid over the list. The count arrives as the "itemCount" intent
 * extra, which initData reads before initViews builds the title bar from it. While the activity is
 * resumed it listens on the default EventBus. A LoadedEvent carrying true removes the loading view,
 * and each PublicationDeletedEvent lowers the shown count by one.
 */
package com.eldevel.yuntoosearch.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.event.PublicationDeletedEvent;
import com.eldevel.yuntoosearch.activity.adapter.MyPublishListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*我发布的内容页面
 */
public class PublishActivity extends BaseActivity {

    private String itemCount;
    private RecyclerView publishList;
    private MyPublishListAdapter adapter;
    private TextView titleCountView;
    private FrameLayout frameLayout;
    /**
     * Set once a LoadedEvent has removed the loading view; initViews checks it so the overlay
     * is not shown again after that.
     */
    public boolean loadingRemoved=false;
    private View loadingView;
    private StaggeredGridLayoutManager layoutManager;
    @Override
    protected void initData() {
        // May be null when the extra is absent. initTitleBar then hides the count, and the
        // PublicationDeletedEvent handler fails its parse and leaves the title as it is.
        itemCount=getIntent().getStringExtra("itemCount");


    }

    @Override
    protected View createContentView() {

        return UiUtils.inflate(R.layout.activity_publish);
    }
    public void showLoadingView() {

        // A new overlay is inflated on every call and kept in loadingView, so the LoadedEvent
        // handler always removes the latest one.
        loadingView = UiUtils.inflate(R.layout.loading_fullview);

        loadingView.setVisibility(View.VISIBLE);
        Logger.log("当前进入了加载动画方法中");
        // Any exception from the removal attempt is only printed, so adding the overlay always
        // goes ahead.
        try {
            frameLayout.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameLayout.addView(loadingView);

    }
    @Override
    protected void initView() {
        initTitleBar();
        publishList = (RecyclerView) findViewById(R.id.publishList);
        adapter = new MyPublishListAdapter();
        // frameLayout must be looked up before showLoadingView runs, because that method adds the
        // overlay to it.
        frameLayout= (FrameLayout) findViewById(R.id.frame);
       if(!loadingRemoved){
           showLoadingView();
       }
        publishList.setPadding(UiUtils.getDimen(R.dimen.base5dp),0,UiUtils.getDimen(R.dimen.base5dp),0);
        // Built only once, with two spans laid out vertically, and reused if initViews runs again.
        if (layoutManager == null) {

            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        publishList.setLayoutManager(layoutManager);
        publishList.invalidateItemDecorations();
        publishList.setAdapter(adapter);
        adapter.attachRecyclerView(publishList);
    }

    private void initTitleBar() {
        ImageView img = (ImageView) findViewById(R.id.backButton);

        img.setOnClickListener(new View.OnClickListener() {//返回键
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img.setImageResource(R.drawable.icon_back);


        findViewById(R.id.rightButton).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.titleName);
        titleView.setText(UiUtils.toDisplayText(getString(R.string.my_publish)));
        titleCountView = (TextView) findViewById(R.id.titleCount);
        // A null, empty, "0" or "(0)" extra hides the count; any other value, e.g. "(3)", is
        // shown as given.
        if (!TextUtils.isEmpty(itemCount) && !itemCount.equals("0") && !itemCount.equals("(0)")) {
            titleCountView.setText(UiUtils.toDisplayText(itemCount));
            setTitleCountVisibility(View.VISIBLE);
        } else {
            setTitleCountVisibility(View.GONE);
        }

    }

    /**
     * Only the count view follows the argument; both bracket views are hidden in every case.
     */
    private void setTitleCountVisibility(int visibility) {
        findViewById(R.id.leftBracket).setVisibility(View.GONE);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events posted while the page is
        // paused or stopped are not delivered to it.
        EventBus.getDefault().register(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Runs on the main thread because it removes a view; a false flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent event) {
        boolean flag = event.getFlag();
       if(flag){
           Logger.log("进入移除动画方法");
            frameLayout.removeView(loadingView);
            loadingRemoved=true;

       }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublicationDeletedEvent event) {
        int itemCountInt=0;
        try {

            // Expects the count wrapped in one character at each end: "(5)" parses to 5 and is
            // stored back as "(4)". A null or differently shaped value throws. The exception is
            // printed and itemCountInt stays 0, so the title is left untouched.
            itemCountInt=Integer.parseInt(this.itemCount.substring(1,itemCount.length()-1));
            this.itemCount="("+(itemCountInt-1)+")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parsed count of 1 gives 0, and the title shows "(0)"; a count of 5 shows "(4)".
        if(itemCountInt>=1){
            int itemCountResultInt=itemCountInt-1;
            if (titleCountView!=null&&itemCountResultInt > 0) {
                titleCountView.setText(UiUtils.toDisplayText("("+itemCountResultInt+")"));
            }else if(itemCountResultInt<=0){
                titleCountView.setText(UiUtils.toDisplayText("(0)"));
            }
        }

    }

}
