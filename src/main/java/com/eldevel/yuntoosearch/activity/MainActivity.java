/*
 * Hosts the app's four main pages in a ViewPager with a bottom tab bar, and handles push launches
 * and a picture popup. initData runs the update check, notes whether the intent came from a push
 * and calls AppInitializer. initView builds the tabs, sets the pager's scroll to about 1 ms,
 * fetches pictures and shows DialogActivity at once, and starts a Timer that checks every 2 s
 * whether the app is in the foreground. After 30 minutes in the background the handler fetches
 * again and, if the first image is new, stores it in the static showDialogFlag and dialogInfo.
 * onResume shows that stored popup, then routes a pending push once.
 */
package com.eldevel.yuntoosearch.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.update.UmengUpdateAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.viewpager.MainViewPagerAdapter;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.CommandFragment;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.MyFragment;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.NewFindFragment;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.SampleVideoFragment;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.bean.ViewPaperBean;
import com.eldevel.yuntoosearch.bean.parser.ViewpaperBeanParser;
import com.eldevel.yuntoosearch.utils.AppInitializer;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.MainViewPager;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /** Controls**/
    private RelativeLayout[] tabLayouts;
    /**
     * Array index is the pager position: the icon at the selected index is shown with an animated
     * width, and the other icons are hidden.
     */
    private ImageView[] tabIcons;
    /**
     * Never shown by this class; their measured width and height are the target size of the
     * animated icon at the same index.
     */
    private ImageView[] tabIconsSelected;
    private YT_TextView[] tabTexts;
    private RelativeLayout homeTab, videoTab, discoverTab, myTab;
    private MainViewPager viewPager;
    private View contentView;

    /** Push **/
    private boolean pendingPush = false;

    private MainViewPagerAdapter pagerAdapter;

    /** Dialog **/
    private boolean inForeground = true;
    /**
     * The foreground state from the previous poll; the handler acts only when a poll differs from
     * it.
     */
    private boolean lastForeground = true;
    /**
     * Set by the background request and cleared by showDialogIfNeeded once DialogActivity has
     * started; being static, it is shared by all instances.
     */
    public static boolean showDialogFlag = false;
    public static ViewPaperBean dialogInfo;


    @Override
    protected void initData() {
        backEnabled = false;
        setSwipeBackEnabled(false);
        pendingPush = false;
        UmengUpdateAgent.update(this);
        try {
            // A non-empty "openpagetype" extra marks a push launch; routing waits for onResume and
            // reads the remaining extras there.
            String openUrl = getIntent().getStringExtra("openpagetype");
            if (!TextUtils.isEmpty(openUrl)) {
                pendingPush = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppInitializer.init();
    }

    /**
     * Any DialogActivity still open is finished first, so only one popup shows. The flag is
     * cleared only after startActivity returns; if starting fails, the flag stays true and the
     * next onResume tries again.
     */
    public void showDialogIfNeeded() {
        if (showDialogFlag) {
            try { if (DialogActivity.instance != null) { DialogActivity.instance.finish(); } } catch (Exception e) {}
            try {
                Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("infos", dialogInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                showDialogFlag = false;
            } catch (Exception e) {}
        }
    }

    @Override
    protected View createContentView() {
        contentView = UiUtils.inflate(R.layout.activity_main);
        return contentView;
    }

    @Override
    protected void initView() {

        startVersionUpdate();

        // Index order 0 to 3 (home, find, eldevel, my) matches the pager positions used in
        // bindTabClicks and updateTabSelection.
        tabIcons = new ImageView[]{(ImageView) findViewById(R.id.main_rb_home), (ImageView) findViewById(R.id.main_rb_find),
                                    (ImageView) findViewById(R.id.main_rb_eldevel), (ImageView) findViewById(R.id.main_rb_my)};

        tabIconsSelected = new ImageView[]{(ImageView) findViewById(R.id.main_rb_home1), (ImageView) findViewById(R.id.main_rb_find1),
                                    (ImageView) findViewById(R.id.main_rb_eldevel1), (ImageView) findViewById(R.id.main_rb_my1)};

        homeTab = (RelativeLayout) findViewById(R.id.rl_rb_home);
        videoTab = (RelativeLayout) findViewById(R.id.rl_rb_find);
        discoverTab = (RelativeLayout) findViewById(R.id.rl_rb_eldevel);
        myTab = (RelativeLayout) findViewById(R.id.rl_rb_my);
        tabLayouts = new RelativeLayout[]{homeTab, videoTab, discoverTab, myTab};

        tabTexts = new YT_TextView[]{(YT_TextView) findViewById(R.id.tv_rb_home), (YT_TextView) findViewById(R.id.tv_rb_find),
                                        (YT_TextView) findViewById(R.id.tv_rb_eldevel), (YT_TextView) findViewById(R.id.tv_rb_my)};
        tabTexts[0].setText(UiUtils.convertText("精选"));
        tabTexts[1].setText(UiUtils.convertText("视频"));
        tabTexts[2].setText(UiUtils.convertText("发现"));
        tabTexts[3].setText(UiUtils.convertText("我的"));

        bindTabClicks(homeTab);
        bindTabClicks(videoTab);
        bindTabClicks(discoverTab);
        bindTabClicks(myTab);


        viewPager = (MainViewPager) findViewById(R.id.main_viewPager);
        // With four pages, a limit of 3 keeps every fragment attached whichever page is current.
        viewPager.setOffscreenPageLimit(3);
        try {
            // A 1 ms scroll duration makes even smooth setCurrentItem calls switch almost at once;
            // if attaching fails, the pager keeps its default scroller.
            PageSwitchHelper.FixedDurationScroller scroller = new PageSwitchHelper.FixedDurationScroller(this);
            scroller.setDuration(1);
            scroller.attach(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pagerAdapter == null) {
            pagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only the home text starts out selected; updateTabSelection does not run for the first
        // page, because onPageSelected fires only on a change.
        tabTexts[0].setSelected(true);
        try { ((MyFragment)getFragment(3)).refreshUserInfo(); } catch (Exception e) {e.printStackTrace();}
        requestAndShowDialog();
    }

    /**
     * Runs on the thread that created the activity. Message 2 comes from the timer every 2 s;
     * message 1 is the delayed background fetch.
     */
    private Handler foregroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // timeout
            if (msg.what == 1) {
                requestDialogInBackground();
            }

            if (msg.what == 2) {
                // Worked case: on the first poll after the app leaves the foreground, inForeground
                // is false and lastForeground is true, so message 1 is queued for 30*60*1000 =
                // 1,800,000 ms. Coming back before then removes it. Polls with no change leave the
                // queued message as it is.
                inForeground = !isAppInBackground(UiUtils.getContext());
                if (lastForeground != inForeground) {
                    if (!inForeground) {
                        foregroundHandler.sendEmptyMessageDelayed(1, 30 * 60 * 1000);
                    } else {
                        foregroundHandler.removeMessages(1);
                    }
                }
                lastForeground = inForeground;
            }
        }

    };
    /**
     * A daemon timer, so its thread does not keep the process alive.
     */
    private Timer timer = new Timer(true);
    private TimerTask checkForegroundTask = new TimerTask() {
        @Override
        public void run () {
            // The task runs on the Timer's own thread, so it only posts to the handler, and all
            // state changes happen on the handler's thread.
            Message message = new Message ();
            message. what = 2;
            foregroundHandler.sendMessage(message);
        }
    };



    public String getPickedPicUrl() {
        return ApiConfig.BASE_URL + "v3/picked_pic?client_type=2";
    }

    /**
     * Used after the app has been in the background for 30 minutes, so it opens nothing itself. It
     * needs at least 10 items, and it sets the flag only when the first item's image_id differs
     * from the stored "dialog_image_id" (-1 if none). The popup then appears on the next onResume.
     */
    private void requestDialogInBackground() {
        HttpClient.request(getPickedPicUrl(), RequestParams.create(), new ViewpaperBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                ViewPaperBean pagerInfo = (ViewPaperBean)obj;
                try {
                    if (pagerInfo.getData().size() >= 10) {
                        int imageId = pagerInfo.getData().get(0).getImage_id();
                        int lastId = UserManager.getPreferences().getInt("dialog_image_id", -1);
                        if (imageId != lastId) {
                            UserManager.getPreferences().edit().putInt("dialog_image_id", imageId).apply();
                            showDialogFlag = true;
                            dialogInfo = pagerInfo;

                        }
                    }
                } catch (Exception e) {
                    // no valid data for dialog
                }
            }
            @Override
            public void onError(String message) {}
            @Override
            public void saveJson(String response) {}
        });
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is checked. The result is true only when its top activity
        // belongs to another package; a null or empty list or a null component counts as
        // foreground.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            if (componentName == null) return false;
            if (!componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void requestAndShowDialog() {
        // Polling starts at once (0 ms delay) and repeats every 2000 ms until onDestroy cancels
        // the timer.
        timer.scheduleAtFixedRate(checkForegroundTask, 0, 2000);
        HttpClient.request(getPickedPicUrl(), RequestParams.create(), new ViewpaperBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                ViewPaperBean pagerInfo = (ViewPaperBean)obj;
                try {
                    // Unlike the background request, this one shows the popup whenever there are
                    // at least 10 items. It still stores the first image_id, so a later background
                    // fetch shows the popup only for a different first image.
                    if (pagerInfo.getData().size() >= 10) {
                        UserManager.getPreferences().edit().putInt("dialog_image_id", pagerInfo.getData().get(0).getImage_id()).apply();
                        Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("infos",pagerInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // no valid data for dialog
                }
            }
            @Override
            public void onError(String message) {}
            @Override
            public void saveJson(String response) {}
        });
    }


    private void startVersionUpdate() {  VersionUpdateService.start(this); }



    @Override
    protected void onResume() {
        super.onResume();
        // A stored popup is started before any push destination.
        showDialogIfNeeded();
        if (pendingPush) {
            synchronized (MainActivity.class) {
                // The flag is cleared before routing, so a push is handled at most once even if
                // routing throws.
                pendingPush = false;       //only once
                String openType = "";
                String pushContent = "";
                String storyId = "";

                try {
                    Intent intent = getIntent();
                    pushContent  = intent.getStringExtra("pushcontent");        //push content 里面会带上 userId
                    openType = intent.getStringExtra("openpagetype");
                    storyId = intent.getStringExtra("story_id");

                    if (!TextUtils.isEmpty(openType)) {
                        // Null extras become "", so the emptiness checks below work the same for
                        // missing and empty values.
                        pushContent = TextUtils.isEmpty(pushContent) ? "" : pushContent;
                        storyId = TextUtils.isEmpty(storyId) ? "" : storyId;
                        // "story" and "detail" open the detail page with pushcontent as the story
                        // id. "user" opens the detail page when "story_id" is present, or else the
                        // account page for pushcontent. For example, "user" with no story id and
                        // pushcontent "42" opens the account page with id
                        // UserManager.stringOf("42"). "message" opens messages; any other type
                        // does nothing.
                        switch (openType) {
                            case "story":
                            case "detail":
                                if (!TextUtils.isEmpty(pushContent)) {
                                    Map<String, String> params2 = new HashMap<>();
                                    params2.put("storyId", "" + pushContent);
                                    UiUtils.startActivity(DetailActivity_revise.class, params2);
                                }
                                break;
                            case "user":
                                if (!TextUtils.isEmpty(storyId)) {
                                    Map<String, String> params3 = new HashMap<>();
                                    params3.put("storyId", storyId);
                                    UiUtils.startActivity(DetailActivity_revise.class, params3);
                                } else {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", UserManager.stringOf(pushContent));
                                    UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                                }
                                break;
                            case "message":
                                UiUtils.startActivity(MyMessageActivity.class, new HashMap<String, String>());
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 给TAB 按钮设置点击事件
     */
    private void bindTabClicks(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the home or video tab while it is current scrolls that fragment to the
                // top; tapping another tab moves the pager, and onPageSelected then updates the
                // tab bar.
                switch (v.getId()) {
                    case R.id.rl_rb_home:
                        if (viewPager.getCurrentItem() == 0) {
                            try { ((CommandFragment)getFragment(0)).scrollToTop(); } catch (Exception e){}
                        } else {
                            viewPager.setCurrentItem(0, true);
                        }
                        break;
                    case R.id.rl_rb_find:
                        if (viewPager.getCurrentItem() == 1) {
                            try { ((SampleVideoFragment)getFragment(1)).scrollToTop(); } catch (Exception e){}
                        } else {
                            viewPager.setCurrentItem(1, true);
                        }
                        break;
                    case R.id.rl_rb_eldevel:
                        if (viewPager.getCurrentItem() == 2) {
                            // When tab 2 is already current, the tap only casts the fragment, and
                            // nothing else happens.
                            try { NewFindFragment newFindFragment = (NewFindFragment)getFragment(2); } catch (Exception e){}
                        } else {
                            viewPager.setCurrentItem(2, true);
                        }
                        break;
                    // The "my" tab always switches without animation and refreshes user info, even
                    // when it is already current.
                    case R.id.rl_rb_my:
                        viewPager.setCurrentItem(3, false);
                        ((MyFragment) getFragment(3)).refreshUserInfo();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * viewpager滚动时，主菜单跟着滚动
     */
    private void updateTabSelection(int position){
        // For a measured width of 60 px, the selected icon grows from 0 to 60 px wide over 250 ms,
        // and its height is set to the reference icon's measured height. If the reference is not
        // measured yet, both stay 0.
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == position) {
                tabIcons[i].setVisibility(View.VISIBLE);
                tabTexts[i].setSelected(true);

                final int a = i;
                ValueAnimator va = ValueAnimator.ofInt(0, tabIconsSelected[i].getMeasuredWidth());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (Integer)animation.getAnimatedValue();
                        tabIcons[a].getLayoutParams().width = currentValue;
                        tabIcons[a].getLayoutParams().height = tabIconsSelected[a].getMeasuredHeight();
                        tabIcons[a].requestLayout();
                    }
                });
                va.setDuration(250);
                va.start();
            } else {
                tabIcons[i].setVisibility(View.GONE);
                tabTexts[i].setSelected(false);
            }
        }

    }

    /**
     * 返回 pos 位置的fragment
     */
    private BaseFragment getFragment(int pos){
        // Returns null when there is no adapter yet; callers wrap the cast and call in try blocks.
        BaseFragment fragment = null;
        if(pagerAdapter != null){
            fragment = (BaseFragment) pagerAdapter.getItem(pos);
        }
        return fragment;
    }

    public void resetToHomeTab() {
        if (viewPager != null) {
            // Does nothing before initView has created the pager.
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 2 s polling and drops any queued messages, including a pending 30-minute
        // fetch, so none run after the activity is gone.
        if (timer != null ) {
            timer.cancel();
        }
        if (foregroundHandler != null) {
            foregroundHandler.removeCallbacksAndMessages(null);
        }
    }
}
