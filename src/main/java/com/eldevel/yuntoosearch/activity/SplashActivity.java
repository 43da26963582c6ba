/*
 * Runs the launch splash screen and decides where the app goes next. On the first launch, and
 * whenever the stored skip time is missing or too old, it records state and hands off to
 * SplishActivity2. Otherwise it waits 1.5 s and then shows an ad image or opens MainActivity. The
 * ad request starts in initData, and its callback fills hasAdImage, adImageUrl and adDurationSec.
 * showAdOrGoMain reads those fields when the delay ends, so the ad shows only if the response has
 * arrived by then. userClicked stops the ad timer from opening a second MainActivity after the
 * user has skipped.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.StartViewPagerListBean;
import com.eldevel.yuntoosearch.bean.parser.StartViewPagerBeanParser;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.CacheUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.HttpClient;

import java.util.Date;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {

    /**
     * 当用户点击跳过以后，不再跳转
     */
    private boolean userClicked = false;
    /**
     * Set only by a successful ad response whose first entry is in its show period and has a
     * non-null image URL.
     */
    private boolean hasAdImage = false;
    private String adImageUrl = "";
    /**
     * Seconds the ad stays on screen. Overwritten by the response's sec value, and multiplied by
     * 1000 for the timer.
     */
    private int adDurationSec = 3;
    // 跳过布局按钮
    private View skipLayout;
    // 显示图片的imageView
    private ImageView splashImage;
    private View skipText;
    /**
     * Endpoint for the ad-image request built in loadAdImage.
     */
    private final String imageMarkUrl = ApiConfig.BASE_URL + "v2/image_mark/";

    @Override
    protected void initData() {
        // 获取服务端返回的闪屏页图片数据
        loadAdImage();
        // 设置一个闪屏页完成的标记
        hasAdImage = false;
        // hasAdImage is reset after the request has been issued, so it ends up true only if the
        // success callback runs after this line.
        splashFinished = false;
        setSwipeBackEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back means the splash can only be left by skipping, by the timer, or by
        // handing off to SplishActivity2.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_splash);
    }

    @Override
    protected void initView() {
        // 注册id
        splashImage = (ImageView) findViewById(R.id.iv);
        skipLayout = findViewById(R.id.ll_tg);
        skipText = findViewById(R.id.tv_tg);

        // 点击跳过
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClicked = true;
                goMain();
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClicked = true;
                goMain();
            }
        });
        try {
            // 判断是否是第一次进入此app
            if (UserManager.getPreferences().getBoolean("isFirstEntrying", true)) {
                UserManager.getPreferences().edit().putBoolean("isFirstEntrying", false).apply();
                overridePendingTransition(R.anim.main_in, R.anim.splash_out);
                startActivity(new Intent(this, SplishActivity2.class));
                finish();
            } else {
                // 获得上次进入闪屏页的时间
                long SplashActivityTime = UserManager.getPreferences().getLong("SkipSplashActivity_time", 0);
                final long currentTime = new Date().getTime();

                // A stored time of 0 means no time was ever saved. Only a difference under 1, as
                // measured by getTimeDifference, takes the delayed ad path.
                if (SplashActivityTime != 0 && UserManager.getTimeDifference(currentTime, SplashActivityTime) < 1) {
                    // 那么判断是否有广告图
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showAdOrGoMain();
                        }
                    }, 1500);
                } else {
                    UserManager.getPreferences().edit().putBoolean("isFirstEntry", false).apply();
                    // Saving the current time means the next launch inside the window takes the ad
                    // path instead of SplishActivity2.
                    UserManager.getPreferences().edit().putLong("SkipSplashActivity_time", new Date().getTime()).apply();
                    startActivity(new Intent(this, SplishActivity2.class));
                    finish();
                }
            }

        } catch (Exception e) {
            // If reading or writing preferences throws, the code falls back to the same 1.5 s
            // delay and ad-or-main decision.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showAdOrGoMain();
                }
            }, 1500);
        }
    }

    private void showAdOrGoMain() {
        try {
            if (hasAdImage) {
                // 有展示图片时
                // 显示跳过，关闭布局
                skipLayout.setVisibility(View.VISIBLE);
                skipText.setVisibility(View.VISIBLE);
                // The image fades from full to 20% opacity over 500 ms. The listener below then
                // fades it back to full over another 500 ms.
                final AlphaAnimation animation = new AlphaAnimation(1.0F, 0.2f);
                animation.setDuration(500);
                splashImage.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        final AlphaAnimation animation2 = new AlphaAnimation(0.2f, 1.0f);
                        animation2.setDuration(500);
                        splashImage.setAnimation(animation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The image loads from adImageUrl into the same view that is being animated, with
                // every cache level enabled.
                Glide.with(UiUtils.getContext()).load(adImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(splashImage);
                // With sec = 3 the delay is 3000 ms. The callback goes through the skip guard
                // because the user may have tapped skip in the meantime.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 跳转到主页面
                        goMainIfNotSkipped();
                    }
                }, adDurationSec * 1000);
            } else {
                goMainIfNotSkipped();
            }
        } catch (Exception e) {
            // Any failure while setting up the ad still ends on the main screen, unless the user
            // already skipped.
            goMainIfNotSkipped();
        }
    }

    private void goMainIfNotSkipped() {
        if (!userClicked) {
            goMain();
        }
    }

    /**
     * This method has no guard of its own. The skip buttons call it directly, and the timer
     * reaches it only through goMainIfNotSkipped.
     */
    private void goMain() {
        overridePendingTransition(R.anim.main_in, R.anim.splash_out);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 获取广告图片数据
     */
    private void loadAdImage() {
        // Only the first entry of the response is used. Parsing or cast errors are swallowed,
        // which leaves the defaults in place and so shows no ad.
        HttpClient.request(imageMarkUrl, RequestParams.create("0", "1"),
                new StartViewPagerBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            StartViewPagerListBean listBean = (StartViewPagerListBean) result;

                            if (listBean.data != null && listBean.data.size() > 0) {
                                StartViewPagerListBean.DataEntity dataEntity = listBean.data.get(0);

                                boolean canShow = CacheUtils.isInShowPeriod(dataEntity.show_time,
                                        dataEntity.end_time, BaseApplication.getContext());

                                if (canShow) {
                                    final String imageurl = dataEntity.image_url;
                                    if (imageurl != null) {
                                        hasAdImage = true;
                                        adImageUrl = imageurl;
                                        adDurationSec = dataEntity.sec;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Logger.debug(errorMessage);
                    }

                    @Override
                    public void saveJson(String data) {
                        // The raw JSON is kept under CACHE_START_MARK. This file does not read it
                        // back.
                        UserManager.getPreferences().edit().putString("CACHE_START_MARK", data).apply();
                    }
                });
    }
}
