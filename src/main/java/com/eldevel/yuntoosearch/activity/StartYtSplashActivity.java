/*
 * Shows a start page built from a ViewPager whose content fades in once the adapter reports back,
 * and opens MainActivity when it is done. The root view starts fully transparent. On the adapter's
 * first callback it fades in over 2 s, unless the headers carry isFailure = "true", in which case
 * it leaves at once. A 5-second timeout, the adapter's click listener and the back key all lead to
 * goMain. goMain checks isFinishing and cancels the timeout, so it opens MainActivity at most
 * once.
 */
package com.eldevel.yuntoosearch.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.viewpager.StartViewPagerAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.Map;

/**
 * 闪屏页
 */
public class StartYtSplashActivity extends BaseActivity {
    private Runnable timeoutRunnable;
    private StartViewPagerAdapter viewPagerAdapter;
    /**
     * Makes the adapter callback act only the first time. Later calls do nothing.
     */
    private boolean firstRun = true;
    private boolean active = true;

    @Override
    protected void initData() {
        firstRun = true;
        // 设置一个闪屏页完成的标记
        splashFinished = false;
        setSwipeBackEnabled(false);

        Logger.log("StartYtSplashActivity");

        try {
            // 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果5秒钟没有反应，就进入主页面
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                goMain();
            }
        };

        // The timeout runs goMain after 5000 ms unless goMain has already run and removed it.
        UiUtils.postDelayed(timeoutRunnable, 5000);
    }

    @Override
    protected View createContentView() {
        final View view = UiUtils.inflate(R.layout.start_dialog_vp);
        view.setAlpha(0);

        // The adapter is created only once per instance. initView attaches it to the pager.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new StartViewPagerAdapter(
                    new ContinueCallback() {
                        @Override
                        public void continueRunnable(Map<String, String> headers) {
                            if(firstRun) {
                                firstRun = false;

                                try {
                                    // A header value of exactly "true" means the page failed, so
                                    // the app moves on without fading in. If headers is null, the
                                    // exception is logged and the fade still runs.
                                    if(TextUtils.equals("true", headers.get("isFailure"))) {
                                        goMain();

                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                                        .setDuration(2000).start();
                            }
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain();
                }
            });
        }

        return view;
    }

    @Override
    protected void initView() {
        try {
            ViewPager headerViewPager = (ViewPager) findViewById(R.id.startViewPager);
            headerViewPager.setAdapter(viewPagerAdapter);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 直接进入主页面
     */
    private void goMain() {
        // The isFinishing check makes repeated triggers from the timeout, click or back key
        // harmless once the first has called finish.
        if (!isFinishing()) {
            cancelTimeout();
            finish();
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.main_in, R.anim.splash_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goMain();
        }

        // Every key event is reported as handled. Only back triggers navigation.
        return true;
    }

    public void cancelTimeout() {
        if (timeoutRunnable != null) {
            try {
                UiUtils.removeCallbacks(timeoutRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
