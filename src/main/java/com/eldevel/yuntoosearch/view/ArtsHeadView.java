/*
 * Header for one notable person's profile, showing name, intro, avatar and a subscribe button, and
 * reporting its own height to a listener. setInfo stores the id and callback, starts a profile
 * request, wires the subscribe button, and shows any passed-in name/info/cover map until the
 * response arrives. On success, updateArtsInfo fills the views, passes a fresh map to the
 * ContinueCallback, and after a 100 ms delay reads headContent's measured height. showEmptyMessage
 * and showIndicator switch between the empty message and the indicator, then report the height the
 * same way.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.ArtsInfoBean;
import com.eldevel.yuntoosearch.bean.parser.ArtsInfoBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 名家列表的头部
 */
public class ArtsHeadView extends FrameLayout{

    private View headContent;
    private View emptyMessageView;
    private View line;
    private TextView mName;
    private TextView mInfo;
    private SimpleDraweeView mMyImage;
    private TextView mSubscribeButton;
    private Context context;
    /**
     * Receives a map with name, info, cover and has_artwork after each successful profile load.
     */
    private ContinueCallback onContinueRunnable;
    private Map<String,String> simpleArtInfo;
    private OnHeightChangeListener onHeightChangeListener;
    private View indicatorLayout;
    private View indicatorView;

    /**
     * Last height read from headContent; 0 means none has been measured yet, and
     * setOnHeightChangeListener replays only values above 0.
     */
    private int currentHeight = 0;
    /**
     * Set by setInfo; requestInfo builds its URL from it.
     */
    private String id;
    // 名人信息
    private ArtsInfoBean.DataEntity artsInfo;
    /**
     * Example: id "42" gives BASE_URL + "api/profile/42/".
     */
    private String requesInfo(String id){
        return ApiConfig.BASE_URL+"api/profile/" + id + "/";
    }

    /**
     * Receives headContent's measured height in pixels.
     */
    public interface OnHeightChangeListener{
        public void onHeightChange(int height);
    }

    public ArtsHeadView(Context context) {
        super(context);
        initView(context);
    }

    public ArtsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ArtsHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shows the indicator layout with the empty message in place of the indicator view. The
     * divider line changes only when the empty message view exists.
     */
    public void showEmptyMessage(){

        if(indicatorLayout != null) {
            indicatorLayout.setVisibility(VISIBLE);
        }

        if(emptyMessageView != null){
            emptyMessageView.setVisibility(VISIBLE);
            if(line != null){
                line.setVisibility(GONE);
            }
        }

        if(indicatorView != null){
            indicatorView.setVisibility(GONE);
        }

        // The 100 ms delay lets the visibility changes go through layout before the height is
        // read; reading it at once could return the old height.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(headContent != null){
                    currentHeight = headContent.getMeasuredHeight();
                }
                if(onHeightChangeListener != null){
                    onHeightChangeListener.onHeightChange(currentHeight);
                }
            }
        },100);
    }

    /**
     * The reverse of showEmptyMessage: indicator view and divider line visible, empty message
     * gone.
     */
    public void showIndicator(){

        if(indicatorLayout != null) {
            indicatorLayout.setVisibility(VISIBLE);
        }

        if(indicatorView != null){
            indicatorView.setVisibility(VISIBLE);
        }

        if(emptyMessageView != null){
            emptyMessageView.setVisibility(GONE);
            if(line != null){
                line.setVisibility(VISIBLE);
            }
        }

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(headContent != null){
                    currentHeight = headContent.getMeasuredHeight();
                }
                if(onHeightChangeListener != null){
                    onHeightChangeListener.onHeightChange(currentHeight);
                }
            }
        },100);
    }

    public void setOnHeightChangeListener(OnHeightChangeListener onHeightChangeListener){
        this.onHeightChangeListener = onHeightChangeListener;
        // Replaying the stored height means a listener set after measurement still gets the
        // current value.
        if(currentHeight > 0){
            onHeightChangeListener.onHeightChange(currentHeight);
        }
    }

    /**
     * Each call issues a new request and replaces the button's click listener.
     */
    public void setInfo(String id, Map<String,String> artInfo, ContinueCallback onContinueRunnable){
        this.id = id;
        this.onContinueRunnable = onContinueRunnable;
        this.simpleArtInfo = artInfo;
        requestInfo();

        mSubscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    UiUtils.startActivity(LoginActivity.class,new Intent());
                } else {
                    // Clicks before the profile has loaded do nothing, since the user id and
                    // current state come from artsInfo.
                    if(artsInfo != null) {
                        // 友盟tag
                        MobclickAgent.onEvent(UiUtils.getContext(),"MuseumSubscribeClick");
                        // The button is disabled and shown in the requested state before the
                        // server replies, so the change is seen at once and a second request
                        // cannot start meanwhile.
                        mSubscribeButton.setEnabled(false);
                        changeSubscribeButtonState(!artsInfo.is_subscribed_user);
                        UserManager.subscribe("" + artsInfo.user_id, !artsInfo.is_subscribed_user, new UserManager.ResultCallback() {
                            @Override
                            public void onSuccessResult(boolean isSuccess) {
                                // artsInfo flips only on success; on failure the button returns to
                                // the stored state, undoing the early change.
                                if(isSuccess){
                                    artsInfo.is_subscribed_user = !artsInfo.is_subscribed_user;
                                    changeSubscribeButtonState(artsInfo.is_subscribed_user);
                                }else{
                                    changeSubscribeButtonState(artsInfo.is_subscribed_user);
                                }
                                mSubscribeButton.setEnabled(true);
                            }

                            @Override
                            public void successTotal(int status) {

                            }
                        });
                    }
                }
            }
        });

        // Until the profile arrives, the caller's map with keys name, info and cover fills the
        // header; with no map, name and info are cleared and hidden.
        if(artsInfo == null){
            if(artInfo != null){
                mName.setText(UiUtils.formatText(artInfo.get("name")));
                if( TextUtils.isEmpty(artInfo.get("info"))) {
                    mInfo.setVisibility(GONE);
                }else{
                    mInfo.setText(UiUtils.formatText(artInfo.get("info")));
                    mInfo.setVisibility(VISIBLE);
                }
                ImageLoader.loadImage(artInfo.get("cover"), mMyImage);
            }else{
                mName.setText(UiUtils.formatText(""));
                mInfo.setText(UiUtils.formatText(""));
                mName.setVisibility(GONE);
                mInfo.setVisibility(GONE);
            }
        }
    }

    /**
     * Every constructor calls this, so the child fields are set before any public method runs.
     */
    private void initView(Context context){
        this.context = context;
        View.inflate(context,R.layout.item_arts_head_revised_2,this);
        headContent = findViewById(R.id.headContent);
        line = findViewById(R.id.line);
        mName = (TextView) findViewById(R.id.name);
        mInfo = (TextView) findViewById(R.id.info);
        mMyImage = (SimpleDraweeView) findViewById(R.id.my_head_image);
        mSubscribeButton = (TextView)findViewById(R.id.subscribeButton);
        indicatorLayout = findViewById(R.id.indicatorLayout);
        indicatorView = findViewById(R.id.newIndicator);
        emptyMessageView = findViewById(R.id.artsEmptyMessage);
    }

    /**
     * 更新名家基本信息
     */
    private void updateArtsInfo(){
        // Name and intro pass through StringUtils.safeString before display, and the intro row
        // hides when empty.
        mName.setText(UiUtils.formatText(StringUtils.safeString(artsInfo.user_nickname)));
        mName.setVisibility(VISIBLE);
        String info = StringUtils.safeString(artsInfo.user_intro);
        mInfo.setText(UiUtils.formatText(info));
        if(TextUtils.isEmpty(info)){
            mInfo.setVisibility(GONE);
        }else{
            mInfo.setVisibility(VISIBLE);
        }
        ImageLoader.loadImage(artsInfo.user_avatar, mMyImage);
        // The map uses the same name, info and cover keys that setInfo reads, plus has_artwork
        // converted to a string.
        if(onContinueRunnable != null){
            Map<String,String> map = new HashMap<>();
            map.put("name",StringUtils.safeString(artsInfo.user_nickname));
            map.put("info",info);
            map.put("cover",artsInfo.user_avatar);
            map.put("has_artwork",artsInfo.has_artwork + "");
            onContinueRunnable.continueRunnable(map);
        }
        changeSubscribeButtonState(artsInfo.is_subscribed_user);

        headContent.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        this.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (headContent != null) {
                    Logger.log("height --> "+headContent.getMeasuredHeight()
                            + "  h -?> "+headContent.getHeight()
                            + " top --> "+headContent.getTop()
                            + " bottom --> "+headContent.getBottom());
                    currentHeight = headContent.getMeasuredHeight();
                }
                if(onHeightChangeListener != null) {
                    // Unlike the show methods, a zero height is not reported here.
                    if(currentHeight != 0) {
                        onHeightChangeListener.onHeightChange(currentHeight);
                    }
                }
            }
        },100);
    }

    private void changeSubscribeButtonState(boolean isTrue){
        // true shows the subscribed text and selected state, false shows the add text; isSubscribe
        // reads this selected flag.
        if(isTrue){
            mSubscribeButton.setText(UiUtils.formatText(getResources().getString(R.string.subscribeText)));
            mSubscribeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
            mSubscribeButton.setSelected(true);
        }else{
            mSubscribeButton.setText(UiUtils.formatText(getResources().getString(R.string.subscribeText_add)));
            mSubscribeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
            mSubscribeButton.setSelected(false);
        }
    }

    public boolean isSubscribe(){
        if (mSubscribeButton != null) {
            // While a subscribe request is pending, this already reflects the requested state, not
            // the server's.
            return mSubscribeButton.isSelected();
        }
        return false;
    }

    /**
     * 请求数据
     */
    public void requestInfo() {
        // Only a response with success == 1 and non-null data updates the views; errors are only
        // logged, so the header keeps what setInfo showed.
        HttpClient.request(requesInfo(id), RequestParams.create(), new ArtsInfoBeanParser(),new HttpClient.ResponseCallback(){
            @Override
            public void onError(String info) {
                Logger.error(info);
            }

            @Override
            public void onSuccess(Object o) {
                // Any exception from the cast or from updating the views is caught and printed
                // rather than propagated.
                try{
                    ArtsInfoBean artsBean = (ArtsInfoBean)o;
                    if(1 == artsBean.success){
                        artsInfo = artsBean.data;
                        if(artsInfo != null){
                            updateArtsInfo();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void saveJson(String s) {

            }
        });
    }

}
