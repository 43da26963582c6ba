/*
 * Shows a full-screen launch image whose URL comes from the "imageUrl" intent extra. The view
 * starts fully transparent. When ImageLoader reports the load result, the page closes at once on
 * failure; otherwise it fades the image in over two seconds and closes the SplashActivity behind
 * it. A still image closes this page after three seconds, while a GIF stays until skip is tapped,
 * and the started flag lets only the first callback act.
 */
package com.eldevel.yuntoosearch.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.List;
import java.util.Map;

/**
 * 启动对话框图片
 *
 */
public class AdActivity extends BaseActivity {

    private SimpleDraweeView adImage;
    private View adContainer;
    /**
     * True until the first image-load callback runs; any later callback returns at once.
     */
    private boolean started = true;
    private String imageUrl = "";

    @Override
    protected void initData() {
        started = true;

        backClosesPage = false;
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // createContentView reads this value, so initData must run before it.
        imageUrl = getIntent().getStringExtra("imageUrl");

    }

    @Override
    protected View createContentView() {
        adContainer = UiUtils.inflate(R.layout.start_dialog_ad);
        // Kept invisible until a successful load starts the fade-in; with an empty URL nothing is
        // loaded and the page stays transparent until skipped.
        adContainer.setAlpha(0);
        adImage = (SimpleDraweeView) adContainer.findViewById(R.id.startDialogImage);
        if (!TextUtils.isEmpty(imageUrl)) {
            Logger.log(imageUrl);
            ImageLoader.load(imageUrl, adImage, new ContinueCallback() {
                @Override
                public void continueRunnable(Map<String, String> map) {
                    if (!started) return;
                    started = false;

                    try {
                        String isFailure = map.get("isFailure");
                        // On a failed load the page closes with no transition and skips both the
                        // fade-in and the closing of the splash screen.
                        if (TextUtils.equals("true", isFailure)) {
                            if (!isFinishing()) finish();
                            overridePendingTransition(0, 0);
                            return;
                        }

                        String isGif = map.get("isGif");
                        // Only non-GIF images schedule the automatic close 3000 ms later; the
                        // isFinishing check skips finish() when the page is already closing, for
                        // example after a skip tap.
                        if (!TextUtils.equals("true", isGif)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        try {
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 3000L);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ObjectAnimator.ofFloat(adContainer, "alpha", 0f, 1f).setDuration(2000).start();

                    List<Activity> activityList = UiUtils.getActivities();

                    // Walks the activity list from its end, finishes only the first SplashActivity
                    // found and then stops.
                    for (int i = activityList.size() - 1; i >= 0; i--) {
                        Activity activity = activityList.get(i);
                        if (activity instanceof SplashActivity) {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                            overridePendingTransition(0, 0);
                            return;
                        }
                    }
                }
            });
        }
        return adContainer;
    }

    @Override
    protected void initView() {
        try {
            // If the layout has no startAdSkip view, findViewById returns null and the resulting
            // exception is caught.
            findViewById(R.id.startAdSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
