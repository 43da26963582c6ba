/*
 * Plays a bundled video full screen, then shows a server-chosen ad image for a set number of
 * seconds, then opens MainActivity. The ad data is fetched in initData and fills hasAdImage,
 * adImageUrl and adDurationSec. showAdOrGoMain reads those fields when the video finishes. Pausing
 * stops the video and marks the screen, so the next onResume goes straight to MainActivity.
 * skipped is shared by the skip buttons, that resume path and the ad timer, so a timer that fires
 * later does not open MainActivity again.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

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
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.HttpClient;

/**
 * 启动页
 */
public class SplishActivity2 extends BaseActivity {

    /**
     * true: 定然是“home键” “power键”处理后 <br />
     * fale: 第一次初始化
     */
    boolean resumeFromPause = false;
    /**
     * 跳过了显示图片以后
     */
    private boolean skipped = false;
    /**
     * 播放到哪个位置
     */
    private int videoPosition = 0;
    /**
     * Stays null if the lookup in initView throws before assignment. onStart and onPause check for
     * null before using it.
     */
    private VideoView videoView;
    // 跳过布局按钮
    private View skipLayout;
    // 显示图片的imageView
    private ImageView splashImage;
    private View skipText;
    /**
     * 是否应该显示闪屏页图片
     */
    private boolean hasAdImage = false;
    private String adImageUrl = "";
    // 广告时间
    private int adDurationSec = 3;
    private final String imageMarkUrl = ApiConfig.BASE_URL + "v2/image_mark/";

    @Override
    protected void initData() {
        // 获取服务端返回的闪屏页图片数据
        loadAdImage();
        // 设置一个闪屏页完成的标记
        splashFinished = false;

        // Fullscreen is requested here. A failure is only logged and the screen keeps its normal
        // window.
        try {
            // 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_splash2);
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
                // The skip buttons navigate directly. Setting skipped first makes any pending ad
                // timer do nothing.
                skipped = true;
                startActivity(new Intent(SplishActivity2.this, MainActivity.class));
                finish();
            }
        });
        // 点击跳过
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = true;
                startActivity(new Intent(SplishActivity2.this, MainActivity.class));
                finish();
            }
        });

        try {
            videoView = (VideoView) findViewById(R.id.video_view);
            // Showing the ad or leaving happens only when the video plays to its end, or through
            // the catch below.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showAdOrGoMain();
                }
            });
        } catch (Exception e) {
            // If the video view can't be found or set up, the code moves on to the ad or main
            // screen at once.
            showAdOrGoMain();
        }

    }

    private void showAdOrGoMain() {
        if (hasAdImage) {
            // 显示服务端控制的广告图
            videoView.setVisibility(View.GONE);
            splashImage.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);
            Glide.with(UiUtils.getContext()).load(adImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(splashImage);
            // Delay is adDurationSec × 1000, so sec = 5 keeps the ad for 5000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 跳转到主页面
                    goMainIfNotSkipped();
                }
            }, adDurationSec * 1000);
        } else {
            // 跳转到主页面
            goMainIfNotSkipped();
        }
    }

    /**
     * Guards against a second MainActivity when the user tapped skip, or came back from a pause,
     * before the ad timer ran.
     */
    private void goMainIfNotSkipped() {
        if (!skipped) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // videoPosition is written only in onPause, so playback starts here only while the saved
        // position is still 0.
        if (videoPosition == 0) {
            try {
                // 设置视频地址
                if (videoView != null) {
                    // The URI points at the raw resource in the app package, built from the
                    // package name and the resource id.
                    Uri uri = Uri.parse("android.resource://com.eldevel.yuntoosearch/" + R.raw.splash_video);
                    videoView.setVideoURI(uri);
                    videoView.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showAdOrGoMain();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // False on the first resume. onPause sets it, so every later resume leaves for
            // MainActivity without finishing the video or ad.
            if (resumeFromPause) {
                // Setting skipped here keeps an ad timer that is still pending from starting a
                // second MainActivity.
                skipped = true;
                finish();
                overridePendingTransition(R.anim.main_in, R.anim.splash_out);
                startActivity(new Intent(this, MainActivity.class));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                // The position is saved before stopPlayback, and resumeFromPause is set only when
                // a video view exists.
                videoPosition = videoView.getCurrentPosition();
                videoView.stopPlayback();
                resumeFromPause = true;
            }
        } catch (Exception e) {
            // If stopping playback throws, the code falls through to the ad or main screen.
            showAdOrGoMain();
        }
    }


    /**
     * 获取广告图片数据
     */
    private void loadAdImage() {
        // Same request and first-entry rules as the ad loader in SplashActivity. Errors are
        // swallowed, so hasAdImage stays false.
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

                    // Nothing from this response is cached.
                    @Override
                    public void saveJson(String data) {
                    }
                });
    }
}
