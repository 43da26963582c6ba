/*
 * Shows the signed-in user's account settings: a header naming the login method, a change-password
 * row for phone or email logins, and one bind row each for phone, email, Sina Weibo and WeChat.
 * Each onResume rebuilds these rows from UserManager's current user through refreshBindState,
 * which calls setBindState per channel. The selected flag that setBindState puts on each bind
 * button is what isPlatformBound later reads. Unbound phone and email rows open bind pages. WeChat
 * and Weibo go through ShareSDK authorization, whose parameters reach bindAccount through the
 * shared PlatformAuthListener and are posted to the server; a successful reply is appended to
 * BAND_INFO and marks that row bound.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.login_regist.BindEmailActivity;
import com.eldevel.yuntoosearch.activity.login_regist.BindPhoneActivity;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.PlatformAuthListener;
import com.eldevel.yuntoosearch.bean.UserInfo;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {

    private ImageView emailIcon, wechatIcon, weiboIcon;
    private TextView emailValueText, wechatText, weiboText;
    private TextView phoneText;
    private TextView labelText;
    private final String unbindUrl = ApiConfig.BASE_URL + "api/setting/de_band/";
    private final String bindUrl = ApiConfig.BASE_URL + "api/setting/band";
    /**
     * Created on the first WeChat or Weibo bind tap and then reused for both platforms; its
     * callback forwards the authorization parameters to bindAccount.
     */
    private PlatformAuthListener authListener;
    private LinearLayout changePwdLayout, phoneLayout, emailLayout, sinaLayout, wechatLayout;
    private String platformName = "";
    private ImageView phoneIcon;
    private TextView phoneValueText;
    private TextView bindWeiboButton;
    private TextView bindEmailButton;
    private TextView bindWechatButton;
    private TextView bindPhoneView;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_accountsetting);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils.convertText("账户设置"));
        ((TextView) findViewById(R.id.tv_2)).setText(UiUtils.convertText("变更密码"));

        // The back button shares the bind click listener, whose switch finishes the page for
        // R.id.backButton.
        setBindClickListener(findViewById(R.id.backButton));
        phoneText = (TextView) findViewById(R.id.accountPhone);
        labelText = (TextView) findViewById(R.id.tv_name);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        emailIcon = (ImageView) findViewById(R.id.iv_email);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo);

        changePwdLayout = (LinearLayout) findViewById(R.id.ll_change_pwd);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        sinaLayout = (LinearLayout) findViewById(R.id.ll_sina);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        // Opens the password change page; its row is made visible only in the phone and email
        // branches of refreshBindState.
        findViewById(R.id.accountUpdatePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountSettingActivity.this, PwdUpdateActivity.class));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt first, so the re-enabling below overrides the setEnabled(false) that
        // setBindState applies to bound buttons; a tap on a bound WeChat or Weibo button still
        // does nothing because the click handler checks isPlatformBound, which reads the selected
        // flag instead.
        refreshBindState();
        if (bindWeiboButton != null) {
            bindWeiboButton.setEnabled(true);
        }
        if (bindWechatButton != null) {
            bindWechatButton.setEnabled(true);
        }
    }

    /**
     * Derives the whole screen from UserManager.getUser() and expects that user and its loginStyle
     * to be non-null. The header shows the identifier used to log in and that method's own bind
     * row is hidden; for sina and wechat logins the header takes the username of the matching
     * BAND_INFO entry, and if several entries match, the last one wins.
     */
    private void refreshBindState() {

        platformName = "";
        // Hidden by default and made visible again only in the phone and email branches.
        changePwdLayout.setVisibility(View.GONE);
        if (UserManager.getUser().loginStyle.equals("phone")) {
            phoneLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
            phoneText.setText(UiUtils.convertText(StringUtils.format(UserManager.getUser().PHONE)));
            labelText.setText(UiUtils.convertText("手机："));
        } else if (UserManager.getUser().loginStyle.equals("email")) {
            emailLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
            phoneText.setText(UiUtils.convertText(StringUtils.format(UserManager.getUser().EMAIL)));
            labelText.setText(UiUtils.convertText("邮箱："));
        } else if (UserManager.getUser().loginStyle.equals("sina")) {
            sinaLayout.setVisibility(View.GONE);
            if (UserManager.getUser().BAND_INFO != null) {
                for (int i = 0; i < UserManager.getUser().BAND_INFO.size(); i++) {
                    String platform = UserManager.getUser().BAND_INFO.get(i).band_info_platformname;
                    if (TextUtils.isEmpty(platform)) continue;

                    if (toPlatformName(platform).equals(SinaWeibo.NAME)) {
                        phoneText.setText(UiUtils.convertText(StringUtils.format(UserManager.getUser().BAND_INFO.get(i).band_info_username)));
                        labelText.setText(UiUtils.convertText("新浪微博："));
                    }
                }
            }
        } else if (UserManager.getUser().loginStyle.equals("wechat")) {
            wechatLayout.setVisibility(View.GONE);
            if (UserManager.getUser().BAND_INFO != null) {
                for (int i = 0; i < UserManager.getUser().BAND_INFO.size(); i++) {
                    String platform = UserManager.getUser().BAND_INFO.get(i).band_info_platformname;
                    if (TextUtils.isEmpty(platform)) continue;

                    if (toPlatformName(platform).equals(Wechat.NAME)) {
                        phoneText.setText(UiUtils.convertText(StringUtils.format(UserManager.getUser().BAND_INFO.get(i).band_info_username)));
                        labelText.setText(UiUtils.convertText("微信："));
                    }
                }
            }
        }else {
            // Any other login style, for example an empty one, leaves the header blank and hides
            // no bind row.
            changePwdLayout.setVisibility(View.GONE);
            phoneText.setText(UiUtils.convertText(""));
            labelText.setText(UiUtils.convertText(""));
        }

        // Views are looked up and listeners reattached on every refresh; setBindState dereferences
        // these fields, so the lookups must come before any setBindState call below.
        weiboText = (TextView) findViewById(R.id.text_weibo);
        phoneValueText = (TextView) findViewById(R.id.text_phone);
        bindWeiboButton = (TextView) findViewById(R.id.bind_weibo);
        setBindClickListener(bindWeiboButton);
        emailValueText = (TextView) findViewById(R.id.text_email);
        // emailValueText gets the listener too, but its id matches no case in the switch, so a tap
        // on it does nothing.
        setBindClickListener(emailValueText);
        bindEmailButton = (TextView) findViewById(R.id.bind_email);
        setBindClickListener(bindEmailButton);
        wechatText = (TextView) findViewById(R.id.text_wechat);
        bindWechatButton = (TextView) findViewById(R.id.bind_wechat);
        setBindClickListener(bindWechatButton);
        bindPhoneView = (TextView) findViewById(R.id.bind_phone);
        setBindClickListener(bindPhoneView);

        // Both social rows are reset to unbound so that only platforms still listed in BAND_INFO
        // end up bound; resetting never calls setEnabled(true), which is left to onResume and
        // onPause.
        setBindState(SinaWeibo.NAME, false);
        setBindState(Wechat.NAME, false);

        // Email and phone count as bound exactly when the user's EMAIL or PHONE is non-empty.
        if (TextUtils.isEmpty(UserManager.getUser().EMAIL)) {
            setBindState("email", false);
        } else {
            setBindState("email", true);
        }
        if (TextUtils.isEmpty(UserManager.getUser().PHONE)) {
            setBindState("phone", false);
        } else {
            setBindState("phone", true);
        }

        // Each named platform is mapped through toPlatformName; for example "wxsession" marks the
        // WeChat row bound, while an unknown name such as "abc" maps to an empty string, which
        // setBindState ignores.
        if (UserManager.getUser().BAND_INFO != null) {
            for (int i = 0; i < UserManager.getUser().BAND_INFO.size(); i++) {
                String platform = UserManager.getUser().BAND_INFO.get(i).band_info_platformname;
                if (TextUtils.isEmpty(platform)) continue;

                setBindState(toPlatformName(platform), true);
            }
        }
    }

    /**
     * Applies the bound or unbound look to one row chosen by platformName: SinaWeibo.NAME,
     * Wechat.NAME, "email", or any other non-empty name, which falls through to the phone row; an
     * empty name changes nothing. A bound row gets "已绑", a disabled button, the #a8a8a8 background
     * and the _no icon, and the email and phone rows show the stored value; an unbound row gets
     * "绑定" and a placeholder label. The selected flag records the state for isPlatformBound.
     */
    private void setBindState(String platformName, boolean bound) {
        if (!TextUtils.isEmpty(platformName)) {
            if (platformName.equals(SinaWeibo.NAME)) {
                if (bound) {
                    bindWeiboButton.setText(UiUtils.convertText("已绑"));
                    bindWeiboButton.setEnabled(false);
                    bindWeiboButton.setBackgroundColor(Color.parseColor("#a8a8a8"));
                    weiboIcon.setImageResource(R.drawable.bind_sina_no);
                } else {
                    bindWeiboButton.setText(UiUtils.convertText("绑定"));
                    bindWeiboButton.setBackgroundColor(Color.parseColor("#ea6e7c"));
                    weiboIcon.setImageResource(R.drawable.bind_sina);
                }
                bindWeiboButton.setSelected(bound);
                weiboText.setSelected(bound);
            } else if (platformName.equals(Wechat.NAME)) {
                if (bound) {
                    bindWechatButton.setText(UiUtils.convertText("已绑"));
                    bindWechatButton.setEnabled(false);
                    bindWechatButton.setBackgroundColor(Color.parseColor("#a8a8a8"));
                    wechatIcon.setImageResource(R.drawable.bind_wechat_no);
                } else {
                    bindWechatButton.setText(UiUtils.convertText("绑定"));
                    bindWechatButton.setBackgroundColor(Color.parseColor("#ea6e7c"));
                    wechatIcon.setImageResource(R.drawable.bind_wechat);
                }
                bindWechatButton.setSelected(bound);
                wechatText.setSelected(bound);
            } else if (platformName.equals("email")) {
                if (bound) {
                    bindEmailButton.setText(UiUtils.convertText("已绑"));
                    bindEmailButton.setEnabled(false);
                    bindEmailButton.setBackgroundColor(Color.parseColor("#a8a8a8"));
                    emailIcon.setImageResource(R.drawable.bind_email_no);
                    emailValueText.setText(UiUtils.convertText(UserManager.getUser().EMAIL));
                } else {
                    bindEmailButton.setText(UiUtils.convertText("绑定"));
                    bindEmailButton.setBackgroundColor(Color.parseColor("#ea6e7c"));
                    emailIcon.setImageResource(R.drawable.bind_email);
                    emailValueText.setText(UiUtils.convertText("邮箱"));
                }
                bindEmailButton.setSelected(bound);
                emailValueText.setSelected(bound);
            } else {
                if (bound) {
                    bindPhoneView.setText(UiUtils.convertText("已绑"));
                    bindPhoneView.setEnabled(false);
                    bindPhoneView.setBackgroundColor(Color.parseColor("#a8a8a8"));
                    phoneIcon.setImageResource(R.drawable.bind_phone_no);
                    phoneValueText.setText(UiUtils.convertText(UserManager.getUser().PHONE));
                } else {
                    bindPhoneView.setText(UiUtils.convertText("绑定"));
                    bindPhoneView.setBackgroundColor(Color.parseColor("#ea6e7c"));
                    phoneIcon.setImageResource(R.drawable.bind_phone);
                    phoneValueText.setText(UiUtils.convertText("手机"));
                }
                bindPhoneView.setSelected(bound);
                phoneValueText.setSelected(bound);
            }
        }
    }

    /**
     * Reads back the selected flag that setBindState set on the WeChat or Weibo button; any other
     * name, including "email" and "phone", returns false.
     */
    private boolean isPlatformBound(String platformName) {
        boolean bound = false;
        if (!TextUtils.isEmpty(platformName)) {
            if (platformName.equals(SinaWeibo.NAME)) {
                bound = bindWeiboButton.isSelected();
            } else if (platformName.equals(Wechat.NAME)) {
                bound = bindWechatButton.isSelected();
            }
        }
        return bound;
    }


    /**
     * Installs one handler that dispatches on the view id, so a view passed here acts only if its
     * id is one of the cases below.
     */
    private void setBindClickListener(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                    case R.id.bind_phone:
                        // Opens BindPhoneActivity only when no phone is stored; request code 100
                        // is the one onActivityResult checks.
                        if (TextUtils.isEmpty(UserManager.getUser().PHONE)) {
                            startActivityForResult(new Intent(AccountSettingActivity.this, BindPhoneActivity.class), 100);
                        }
                        break;
                    case R.id.bind_email:
                        if (TextUtils.isEmpty(UserManager.getUser().EMAIL)) {
                            // Email binding is started without a result; the email row is
                            // refreshed from EMAIL by refreshBindState on the next onResume.
                            UiUtils.startActivity(BindEmailActivity.class, new Intent());
                        }
                        break;
                    case R.id.bind_wechat:
                        if (!isPlatformBound(Wechat.NAME)) {
                            UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                            Platform wechat = ShareSDK.getPlatform(UiUtils.getContext(), Wechat.NAME);
                            // Stops with a toast when the WeChat client is not available, leaving
                            // the button enabled.
                            if (!wechat.isClientValid()) {
                                UiUtils.showToast("没有找到微信客户端，请检查");
                                break;
                            }
                            // Disabled to block repeated taps while authorization runs; onPause
                            // and onResume enable it again.
                            v.setEnabled(false);
                            // Clears any stored authorization for the platform before a new one is
                            // requested.
                            if (wechat.isValid()) {
                                wechat.removeAccount();
                            }
                            wechat.showUser(null);
                            // Created only once and shared with the Weibo case, so whichever
                            // platform completes, its parameters go to bindAccount.
                            if (authListener == null) {
                                authListener = new PlatformAuthListener(new PlatformAuthListener.AuthCallback() {
                                    @Override
                                    public void onAuthComplete(Map<String, String> params) {
                                        bindAccount(params);
                                    }
                                });
                            }
                            wechat.setPlatformActionListener(authListener);
                            wechat.authorize();
                        }
                        break;
                    case R.id.bind_weibo:
                        // Same steps as the WeChat case, for Sina Weibo.
                        if (!isPlatformBound(SinaWeibo.NAME)) {
                            UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                            Platform weibo = ShareSDK.getPlatform(UiUtils.getContext(), SinaWeibo.NAME);
                            if (!weibo.isClientValid()) {
                                UiUtils.showToast("没有找到新浪微博客户端，请检查");
                                break;
                            }
                            v.setEnabled(false);
                            if (weibo.isValid()) {
                                weibo.removeAccount();
                            }
                            weibo.showUser(null);
                            if (authListener == null) {
                                authListener = new PlatformAuthListener(new PlatformAuthListener.AuthCallback() {
                                    @Override
                                    public void onAuthComplete(Map<String, String> params) {
                                        bindAccount(params);
                                    }
                                });
                            }
                            weibo.setPlatformActionListener(authListener);
                            weibo.authorize();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the phone row bound only for request 100 with RESULT_OK; a cancelled bind leaves
        // the row unchanged, and onResume, which follows, rebuilds every row from the user anyway.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //绑定成功
            setBindState("phone", true);
        }
    }

    /**
     * Posts the authorization parameters to bindUrl. onSuccess does nothing; the reply is handled
     * in saveJson, which on success "1" parses data as a BandInfoEntity, appends it to the user's
     * BAND_INFO and marks its row bound.
     */
    private void bindAccount(Map<String, String> params) {
        HttpClient.post(bindUrl, RequestParams.fromMap(params), null, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(String errorMsg) {
                Logger.logError(errorMsg);
                UiUtils.showToast("请求异常，绑定失败");
            }

            @Override
            public void saveJson(String resultJson) {
                try {
                    JSONObject obj = new JSONObject(resultJson);
                    // Example: {"success":"1","data":{"band_info_platformname":"sina",...}}
                    // appends the entry and marks the Weibo row bound; any other success value
                    // shows error_message, and a missing key or malformed JSON ends in the catch.
                    if ("1".equals(obj.getString("success"))) {
                        // BAND_INFO can be null for a user with no bindings yet, so the list is
                        // created before the add.
                        if (UserManager.getUser().BAND_INFO == null) UserManager.getUser().BAND_INFO = new ArrayList<>();
                        UserInfo.MyInfo.BandInfoEntity bandInfoEntity = JsonUtils.fromJson(obj.getString("data"), UserInfo.MyInfo.BandInfoEntity.class);
                        // If data parses to null, nothing is added and no toast is shown.
                        if (bandInfoEntity != null) {
                            UserManager.getUser().BAND_INFO.add(bandInfoEntity);
                            setBindState(toPlatformName(bandInfoEntity.band_info_platformname), true);
                            UiUtils.showToast("绑定成功");
                        }
                    } else {
                        UiUtils.showToast("绑定失败：" + obj.getString("error_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast("信息异常，绑定失败");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Re-enables the social buttons whenever the page leaves the foreground, for example while
        // an authorization client is open, so a cancelled attempt does not leave them disabled.
        super.onPause();
        if (bindWechatButton != null) {
            bindWechatButton.setEnabled(true);
        }
        if (bindWeiboButton != null) {
            bindWeiboButton.setEnabled(true);
        }
    }

    /**
     * Maps the server's platform names to ShareSDK names: "wxsession" to Wechat.NAME and "sina" to
     * SinaWeibo.NAME; null, empty or any other value gives an empty string, which setBindState
     * ignores.
     */
    private String toPlatformName(String bandInfoPlatformName) {
        String platformName = "";
        if (TextUtils.isEmpty(bandInfoPlatformName)) {
            return platformName;
        } else if ("wxsession".equals(bandInfoPlatformName)) {
            platformName = Wechat.NAME;
        } else if ("sina".equals(bandInfoPlatformName)) {
            platformName = SinaWeibo.NAME;
        }
        return platformName;
    }

}
