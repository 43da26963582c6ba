package com.eldevel.yuntoosearch.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.avos.avoscloud.AVOSCloud;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: its context, main thread and handler, the open activities (oldest first), the state the
 * pages share in memory, and the start of the image pipeline and the SMS service.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static long mainThreadId;
    private static Handler handler;
    private static long startTime;
    private static List<Activity> activities;
    /** Fragments of the main tabs and their pages, by position or style. */
    private static Map<Object, Object> fragmentCache;
    /** Fragments of secondary pages; such a page clears it when it closes. */
    private static Map<Object, Object> cache;

    /** The images the full-screen viewer shows next, set by the list that opens it. */
    public static List<EldevelImageListBean.DataEntity> imageList;
    public static List<EldevelImageListBean.DataEntity> bannerList;
    public static List<EldevelImageListBean.DataEntity> detailImageList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadId = Process.myTid();
        handler = new Handler();
        startTime = System.currentTimeMillis();
        activities = new ArrayList<>();
        fragmentCache = new HashMap<>();
        cache = new HashMap<>();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // a page (BaseActivity) adds itself after its initData, which looks for older pages of its kind
                if (!(activity instanceof BaseActivity)) activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        // the SMS verification service; its keys belong to the real service, the stand-in needs none
        AVOSCloud.initialize(this, "", "");
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static Map getFragmentCache() {
        return fragmentCache;
    }

    public static Map getCache() {
        return cache;
    }

    /** When the application started, in ms. */
    public static long getTime() {
        return startTime;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void resetUser() {
        UserManager.resetUser();
    }

    public static void resetSessionState() {
        UserManager.resetUser();
    }
}
