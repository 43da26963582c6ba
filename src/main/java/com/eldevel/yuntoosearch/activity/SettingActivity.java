/*
 * Runs the settings screen. initView finds each row, gives each one the same kind of id-switching
 * click listener and sets the row labels through UiUtils.convertText. Clicks open sub-screens,
 * share the app, open feedback, clear cached data or log out. Clearing the cache wipes the user
 * preferences and the app cache, then writes back the session key and user info so the login
 * survives. Logging out blanks both of those, then finishes every activity above the most recent
 * MainActivity and sends that one to its home tab.
 */
package com.eldevel.yuntoosearch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.AppUtils;
import com.eldevel.yuntoosearch.utils.CacheUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.ActionSheetDialog;
import com.eldevel.yuntoosearch.view.SharePopView;

import java.util.List;

/**
 * 类描述： 设置.
 *
 */
public class SettingActivity extends BaseActivity {

    private View contentView;
    private RelativeLayout userSettingItem, accountSettingItem,
            shareItem, suggestionItem, eldevelItem,clearCacheItem;
    private TextView versionText;
    /**
     * Read from the userNickname extra and used only in the share title; when it is null or empty,
     * a fixed pronoun is used instead.
     */
    private String nickname;
    /**
     * Found as a plain View for the click listener, but its label is later set by casting the same
     * id to TextView.
     */
    private View loginOutItem;

    @Override
    protected void initData() {

       nickname=getIntent().getStringExtra("userNickname");
    }

    @Override
    protected View createContentView() {
        contentView=UiUtils.inflate(R.layout.activity_setting);
        return contentView;
    }

    @Override
    protected void initView() {
        userSettingItem = (RelativeLayout) findViewById(R.id.userSetting);
        bindClickListener(userSettingItem);
        accountSettingItem = (RelativeLayout) findViewById(R.id.accountSetting);
        bindClickListener(accountSettingItem);

        shareItem = (RelativeLayout) findViewById(R.id.shareApk);
        bindClickListener(shareItem);

        suggestionItem = (RelativeLayout) findViewById(R.id.suggestion);
        bindClickListener(suggestionItem);

        eldevelItem = (RelativeLayout) findViewById(R.id.eldevel);
        bindClickListener(eldevelItem);

        versionText = (TextView)findViewById(R.id.versionName);

        clearCacheItem=(RelativeLayout)findViewById(R.id.clearCache);
        bindClickListener(clearCacheItem);

        loginOutItem = findViewById(R.id.loginOut);
        bindClickListener(loginOutItem);
        
        View backButton = findViewById(R.id.backButton);
        bindClickListener(backButton);

        // The version label is AppUtils.getVersionName prefixed with V, passed through convertText
        // like every other label on this screen.
        versionText.setText(UiUtils.convertText("V"+  AppUtils.getVersionName()));
        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils.convertText("设置"));
        ((TextView) findViewById(R.id.tv_2)).setText(UiUtils.convertText("个人设置"));
        ((TextView) findViewById(R.id.tv_3)).setText(UiUtils.convertText("账户设置"));
        ((TextView) findViewById(R.id.tv_4)).setText(UiUtils.convertText("推荐给朋友"));
        ((TextView) findViewById(R.id.tv_5)).setText(UiUtils.convertText("意见反馈"));
        ((TextView) findViewById(R.id.tv_6)).setText(UiUtils.convertText("关于"+"Sample"));
        ((TextView) findViewById(R.id.tv_7)).setText(UiUtils.convertText("清除缓存"));
        ((TextView) findViewById(R.id.loginOut)).setText(UiUtils.convertText("退出登录"));
    }

    /**
     * Each call creates a new listener, and every one of them switches on the clicked view's id;
     * an id with no case does nothing.
     */
    private void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                    case R.id.userSetting:
                        Intent intent=new Intent(SettingActivity.this, UserSettingActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.accountSetting:
                        startActivity(new Intent(SettingActivity.this, AccountSettingActivity.class));
                        break;

                    case R.id.shareApk:
                        // 推荐给朋友
                        MobclickAgent.onEvent(SettingActivity.this, "recommendyuntooclick");//设置中的7个选项点击次数
                        // The share title puts the nickname, or its fallback, before the
                        // invitation text; the link, subtitle and cover image passed after it are
                        // fixed values.
                        SharePopView.showSharePopw(
                                        new StringBuilder().append(StringUtils.convert((TextUtils.isEmpty(nickname)?"我":StringUtils.convert(nickname))))
                                                .append("  邀请你开启专属全球视觉雷达").toString(),
                                "http://a.app.qq.com/o/simple.jsp?pkgname=com.eldevel.yuntoosearch",
                                "发现·分享·创造与艺术有关的一切",
                                "http://images.example/share/cover.jpg"
                                );

                        break;

                    // A feedback agent is built only to set its welcome text, turn off audio
                    // feedback and supply the default conversation's id, which SuggestActivity
                    // receives as conversation_id.
                    case R.id.suggestion:
                        Intent intent3 = new Intent();
                        intent3.setClass(SettingActivity.this, SuggestActivity.class);
                        // 友盟意见反馈
                        FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
                        agent.setWelcomeInfo("请尽量吐槽吧！！！");
                        agent.closeAudioFeedback();
                        intent3.putExtra("conversation_id",
                                agent.getDefaultConversation().getId());
                        startActivity(intent3);
                        break;

                    case R.id.eldevel:
                        // 关于页面
                        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                        break;
                    case R.id.clearCache:
                        // Opens an action sheet with one item; tapping outside it or cancelling
                        // leaves everything as it was.
                        new ActionSheetDialog(SettingActivity.this).builder().setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem(UiUtils.convertText("清除缓存"), ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // 清除缓存时保留登录信息
                                                String sessionKey = UserManager.getPreferences().getString("CACHE_SESSION_KEY", "");
                                                // Both values are read before clear() and written
                                                // back afterwards. A key that was missing comes back
                                                // as an empty string, so both keys exist after
                                                // clearing.
                                                String user = UserManager.getPreferences().getString("CACHE_MYINFO", "");
                                                // The toast is shown before any clearing runs.
                                                UiUtils.showToast("清理完成");
                                                // clear() removes every key in these preferences,
                                                // including the history_search list that
                                                // SearchActivity writes.
                                                UserManager.getPreferences().edit().clear().commit();
                                                CacheUtils.clearCache(SettingActivity.this);
                                                UserManager.getPreferences().edit().putString("CACHE_SESSION_KEY", sessionKey).commit();
                                                UserManager.getPreferences().edit().putString("CACHE_MYINFO", user).commit();

                                            }

                                        }).show();
                        break;
                    case R.id.loginOut:
                        //判断是否登录， 登录的情况下，弹出退出登录框，
                        //未登录 弹出吐司提示
                        boolean l=UserManager.isLoggedIn();
                        if(l){
                            try {
                                View dialog= View.inflate(SettingActivity.this,R.layout.setting_exit_dialog,null);
                                final AlertDialog exit_dialog=new AlertDialog.Builder(SettingActivity.this,R.style.transparentDialog).create();
                                exit_dialog.setView(dialog,0,0,0,0);
                                ((TextView)dialog.findViewById(R.id.tv_1)).setText(UiUtils.convertText("退出登录？"));
                                TextView et=((TextView)dialog.findViewById(R.id.setting_bt_exit));
                                TextView ec=((TextView)dialog.findViewById(R.id.setting_bt_cancel));
                                et.setText(UiUtils.convertText("退出"));
                                ec.setText(UiUtils.convertText("取消"));
                                et.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //当点击退出按钮时
                                        UserManager.clearUser();//清除用户信息
                                        // These are the same two keys that cache clearing keeps,
                                        // blanked after clearUser.
                                        UserManager.getPreferences().edit().putString("CACHE_SESSION_KEY", "").commit();
                                        UserManager.getPreferences().edit().putString("CACHE_MYINFO", "").commit();
                                        UiUtils.showToast("已退出");

                                        // The USER_INFO_STATE broadcast goes out only if no user
                                        // is logged in after clearUser.
                                        if (!UserManager.isLoggedIn()) {
                                            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));
                                        }
                                        exit_dialog.dismiss();
                                        List<Activity> activities=UiUtils.getActivities();
                                        //关闭主页之上的所有页面，并让主页回到首页
                                        for (int i=activities.size()-1;i>=0;i--){
                                            Activity activity=activities.get(i);
                                            if(activity instanceof MainActivity){
                                                ((MainActivity)activity).resetToHomeTab();
                                                break;
                                            }
                                            activity.finish();
                                        }

                                    }
                                });
                                ec.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //当点击取消按钮时
                                        exit_dialog.dismiss();
                                    }
                                });
                                exit_dialog.show();
                            }catch (Exception e){
                                // 弹框创建失败时不做处理
                            }

                        }else{
                            // When no user is logged in, the toast is the only result and no
                            // dialog is built.
                            UiUtils.showToast("没有登录");
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Defers to the default back handling, which finishes this screen, the same as the back
        // button's finish().
        super.onBackPressed();
    }
}
