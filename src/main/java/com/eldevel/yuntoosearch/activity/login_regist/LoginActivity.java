/*
 * Runs a login page and a registration page inside one activity by toggling two layouts, and also
 * offers third-party sign-in through ShareSDK. The phone flows first check the input locally, then
 * work through server checks, an AVOS SMS request or verification, and a server login or signup.
 * Each step starts only from inside the previous step's success callback. Every successful login
 * or registration copies server fields into the user held by UserManager, commits the login style
 * and an encrypted JSON snapshot of that user to preferences, and finishes the activity. Area-code
 * state is shared by both forms: isMainlandArea holds the wheel's pending choice and
 * useMainlandCode holds the confirmed one that prefixes numbers sent to the SMS API.
 */
package com.eldevel.yuntoosearch.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.activity.OtherLoginNickname;
import com.eldevel.yuntoosearch.activity.TermActivity;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.PlatformAuthListener;
import com.eldevel.yuntoosearch.bean.RegistCheckBean;
import com.eldevel.yuntoosearch.bean.UserBean;
import com.eldevel.yuntoosearch.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntoosearch.bean.parser.UserInfoParser;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.CheckButton;
import com.eldevel.yuntoosearch.view.WheelView;
import com.eldevel.yuntoosearch.view.YT_EditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册页面  类型为Activity
 *
 */

public class LoginActivity extends BaseActivity {

    /**
     * Reads the "continueFlag" extra from the starting intent, defaulting to true when it is
     * absent. onDestroy later hands this value to the LoggedInEvent it posts.
     */
    @Override
    protected void initData() {
        continueLogin = getIntent().getBooleanExtra("continueFlag", true);
    }

    /**
     * Copy of the "continueFlag" intent extra, set once in initData and only read back by the
     * anonymous LoggedInEvent created in onDestroy.
     */
    private boolean continueLogin;
    private LinearLayout loginLayout;
    private LinearLayout registLayout;
    private YT_EditText loginPhoneInput;
    private YT_EditText loginCodeInput;
    private YT_EditText registPhoneInput;
    private YT_EditText registPasswordInput;
    private YT_EditText registNicknameInput;
    private YT_EditText registCodeInput;
    private CheckButton agreeCheck;
    private TextView registButton;
    private ImageView passwordToggle;
    private TextView loginCodeButton;
    private TextView registCodeButton;
    /**
     * Countdown animators for the two "get code" buttons, kept only so onDestroy can cancel them.
     * Each stays null until an SMS request for that form succeeds.
     */
    private ValueAnimator loginCodeAnimator, registCodeAnimator;
    /**
     * Kept from createContentView so showAreaPicker can take its window token when hiding the soft
     * keyboard.
     */
    private View rootView;
    private ImageView areaArrowRegist;
    private TextView areaCodeRegist;
    private ImageView areaArrow;
    private TextView areaCode;
    /**
     * The two-entry area wheel, shared by the login form and the registration form, so choosing an
     * area on either form changes the prefix used by both.
     */
    private WheelView areaWheel;
    private LinearLayout wheelLayout;
    /**
     * POST endpoint for third-party login. It receives the map produced by the platform
     * authorization callback.
     */
    private final String otherLoginUrl = ApiConfig.BASE_URL + "api/other_login/";
    /**
     * POST endpoint for SMS-code login. It is only called after AVSMS has accepted the code.
     */
    private final String phoneLoginUrl = ApiConfig.BASE_URL + "api/signphonein/";
    private final String phoneRegistUrl = ApiConfig.BASE_URL + "api/signphoneup/";
    /**
     * GET endpoint that reports whether a number is already registered, through
     * RegistCheckBean.result.exist. It is used by the login code button, the registration code
     * button and the final registration step.
     */
    private final String phoneCheckUrl = ApiConfig.BASE_URL + "api/member/phone_check/";
    /**
     * GET endpoint that reports whether a nickname is taken, in the same RegistCheckBean shape as
     * the phone check.
     */
    private final String nicknameCheckUrl = ApiConfig.BASE_URL + "api/member/nickname/";
    /**
     * Shake animation loaded lazily by whichever validating method runs first, then reused for
     * every rejected field.
     */
    private Animation shakeAnimation;
    /**
     * Pending area choice. The wheel's endSelect sets it, opening the picker resets it to true,
     * and only the OK button copies it into useMainlandCode.
     */
    private boolean isMainlandArea = true;
    /**
     * Confirmed area choice. It decides whether "+86" or "+852" prefixes the numbers sent for SMS
     * request and verification, and it restores the labels when the picker is dismissed without
     * OK.
     */
    private boolean useMainlandCode = true;
    private boolean isSmsSending = false;
    private boolean isRegistering = false;

    @Override
    protected View createContentView() {
        // Inflates the layout through UiUtils and stores the root view before returning it, so
        // later code can reach the window token.
        rootView = UiUtils.inflate(R.layout.activity_login_new);
        return rootView;
    }

    /**
     * Looks up every view, localizes the fixed labels and hints through UiUtils.localize, routes
     * every click through bindClickListener and fills the area wheel.
     */
    @Override
    protected void initView() {
        bindClickListener((ImageView) findViewById(R.id.loginViewClose));
        registCodeInput = findViewById(R.id.et_regist_yzm);
        loginCodeInput = findViewById(R.id.et_login_yzm);
        loginPhoneInput = findViewById(R.id.loginEmail);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        registLayout = (LinearLayout) findViewById(R.id.ll_regist);
        areaArrow = (ImageView) findViewById(R.id.iv_check_area);
        areaCode = (TextView) findViewById(R.id.tv_area);
        areaArrowRegist = (ImageView) findViewById(R.id.iv_check_area1);
        areaCodeRegist = (TextView) findViewById(R.id.tv_area1);
        wheelLayout = (LinearLayout) findViewById(R.id.rl_wheel);
        // Must run after areaArrow, areaArrowRegist and wheelLayout are assigned above, because
        // hideAreaPicker touches all three. The page therefore opens with the wheel hidden and
        // both arrows showing the open icon.
        hideAreaPicker();
        TextView tv = findViewById(R.id.tv);
        tv.setText(UiUtils.localize("登录"));
        TextView tv1 = findViewById(R.id.tv_1);
        tv1.setText(UiUtils.localize("登录"));
        TextView tv2 = findViewById(R.id.login2Regist);
        tv2.setText(UiUtils.localize("注册"));
        TextView tv3 = findViewById(R.id.tv_2);
        tv3.setText(UiUtils.localize("注册"));
        TextView tv4 = findViewById(R.id.login);
        tv4.setText(UiUtils.localize("登录"));
        TextView tv5 = findViewById(R.id.forgetPwd);
        tv5.setText(UiUtils.localize("密码登录"));
        TextView tv6 = findViewById(R.id.registOver);
        tv6.setText(UiUtils.localize("注册"));
        TextView tv7 = findViewById(R.id.tv_term);
        tv7.setText(UiUtils.localize("点击注册代表你已同意《Acme服务条款》"));
        TextView tv8 = findViewById(R.id.tv_3);
        tv8.setText(UiUtils.localize("第三方登录"));
        TextView tv9 = findViewById(R.id.checkButton);
        tv9.setText(UiUtils.localize("获取验证码"));
        TextView tv10 = findViewById(R.id.checkButton_regist);
        tv10.setText(UiUtils.localize("获取验证码"));
        // Same view as loginPhoneInput, looked up again only to set its hint. The same holds for
        // the other hint lookups below, which reuse ids already stored in fields.
        EditText et = findViewById(R.id.loginEmail);
        et.setHint(UiUtils.localize("手机号"));
        EditText et1 = findViewById(R.id.et_login_yzm);
        et1.setHint(UiUtils.localize("验证码"));
        EditText et2 = findViewById(R.id.registEmail);
        et2.setHint(UiUtils.localize("你的常用手机号"));
        EditText et3 = findViewById(R.id.et_regist_yzm);
        et3.setHint(UiUtils.localize("验证码"));
        EditText et4 = findViewById(R.id.registPwd);
        et4.setHint(UiUtils.localize("请输入6-16位密码"));
        EditText et5 = findViewById(R.id.registNickname);
        et5.setHint(UiUtils.localize("取一个昵称"));

        // Every tappable view shares one listener shape that dispatches on the view id, so any new
        // button needs both a bindClickListener call here and a case in the switch.
        bindClickListener(findViewById(R.id.forgetPwd));
        bindClickListener((TextView) findViewById(R.id.login));
        bindClickListener((ImageView) findViewById(R.id.sinaLogin));
        bindClickListener((ImageView) findViewById(R.id.wechatLogin));
        bindClickListener((TextView) findViewById(R.id.login2Regist));
        bindClickListener((TextView) findViewById(R.id.tv));
        bindClickListener(findViewById(R.id.registViewClose));
        registPhoneInput = (YT_EditText) findViewById(R.id.registEmail);
        registPasswordInput = (YT_EditText) findViewById(R.id.registPwd);
        registNicknameInput = (YT_EditText) findViewById(R.id.registNickname);
        agreeCheck = (CheckButton) findViewById(R.id.checkLayout);
        // The agreement box starts selected, and taps on checkLayout flip it through
        // changeSelectState.
        agreeCheck.setSelected(true);
        bindClickListener(agreeCheck);
        registButton = (TextView) findViewById(R.id.registOver);
        bindClickListener(registButton);
        passwordToggle = (ImageView) findViewById(R.id.iv_see_pwd);
        bindClickListener(passwordToggle);
        loginCodeButton = (TextView) findViewById(R.id.checkButton);
        registCodeButton = (TextView) findViewById(R.id.checkButton_regist);
        bindClickListener(loginCodeButton);
        bindClickListener(registCodeButton);
        bindClickListener((TextView) findViewById(R.id.ok));
        bindClickListener((TextView) findViewById(R.id.close));
        bindClickListener(findViewById(R.id.ll_choose));
        bindClickListener(findViewById(R.id.ll_choose1));
        bindClickListener(findViewById(R.id.tv_term));
        bindClickListener(findViewById(R.id.view));
        bindClickListener(areaArrow);
        bindClickListener(areaArrowRegist);
        areaWheel = findViewById(R.id.wheel);
        // The wheel holds exactly two entries. endSelect compares the chosen item with the first
        // label literally and treats anything else as +852, so the label text and the compared
        // string must stay identical.
        ArrayList<String> data = new ArrayList<>();
        data.add("中国大陆（+86）");
        data.add("香港（+852）");
        areaWheel.setData(data);
        // endSelect changes only the shown labels and the pending isMainlandArea flag.
        // useMainlandCode stays untouched until OK is pressed, which lets cancel restore the old
        // labels.
        areaWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, final String item) {
                // The label update is posted to the UI thread, so it is safe whatever thread the
                // wheel uses to deliver endSelect.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: scrolling to the second entry sets both labels to "+852" and
                        // isMainlandArea to false. The next SMS still uses the old prefix unless
                        // OK is then tapped.
                        if (item.equals("中国大陆（+86）")) {
                            areaCode.setText("+86");
                            areaCodeRegist.setText("+86");
                            isMainlandArea = true;
                        } else {
                            areaCode.setText("+852");
                            areaCodeRegist.setText("+852");
                            isMainlandArea = false;
                        }
                    }
                });
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        // Starts the wheel on the mainland entry, which matches the true defaults of both area
        // flags.
        areaWheel.setDefault(0);
    }

    /**
     * Notifications go out only if a user is logged in when the page closes, whichever path closed
     * it. The posted LoggedInEvent carries continueLogin from the starting intent through
     * continueAfterLogin.
     */
    @Override
    protected void onDestroy() {
        // The countdowns are cancelled before super.onDestroy so their update listeners stop
        // rewriting buttons of a destroyed page. Each check is null-safe because an animator
        // exists only after a successful SMS request.
        if (loginCodeAnimator != null)
            loginCodeAnimator.cancel();
        if (registCodeAnimator != null)
            registCodeAnimator.cancel();
        super.onDestroy();
        if (UserManager.isLoggedIn()) {
            // Sent through the application context, so the broadcast does not depend on this
            // activity, which is being destroyed.
            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));
            // The event is an anonymous subclass whose continueAfterLogin returns the field
            // captured from the intent, so subscribers learn whether the caller asked to continue
            // after login.
            EventBus.getDefault().post(new LoggedInEvent() {
                @Override
                public boolean continueAfterLogin() {
                    return continueLogin;
                }
            });
        }
    }

    /**
     * Installs one anonymous listener per view. Ids without a case fall into the empty default
     * branch.
     */
    private void bindClickListener(View triggerView) {
        triggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Both close buttons only finish. Any logged-in notification happens in
                    // onDestroy, not here.
                    case R.id.loginViewClose:
                        finish();
                        break;
                    case R.id.registViewClose:
                        finish();
                        break;
                    // This button carries the password-login label. It opens LoginByEmailActivity
                    // with an empty intent and closes this page, so onDestroy runs its logged-in
                    // check at once.
                    case R.id.forgetPwd:
                        UiUtils.startActivity(LoginByEmailActivity.class, new Intent());
                        finish();
                        break;
                    // The "tv" and "login2Regist" cases swap which form is visible; exactly one of
                    // the two layouts is shown after either tap.
                    case R.id.tv:
                        loginLayout.setVisibility(View.VISIBLE);
                        registLayout.setVisibility(View.GONE);
                        break;
                    case R.id.login2Regist:
                        loginLayout.setVisibility(View.GONE);
                        registLayout.setVisibility(View.VISIBLE);
                        break;
                    // Passes the two login fields. loginByPhone validates them and, on success,
                    // starts the SMS verification and the server login.
                    case R.id.login:
                        loginByPhone(loginPhoneInput, loginCodeInput);
                        break;
                    case R.id.sinaLogin:
                        UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                        //请求SSO授权（无客户端则转为Web认证）
                        final Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                        // The tapped button is disabled for 3000 ms on a Handler created here on
                        // the main thread, so a quick double tap cannot start two authorizations.
                        // It is re-enabled on the timer, not when authorization ends.
                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 3000);
                        // Any account ShareSDK already holds for the platform is removed first, so
                        // each tap asks for a fresh authorization instead of reusing stored
                        // credentials.
                        if (sina.isValid()) {
                            sina.removeAccount();
                        }
                        sina.SSOSetting(false);
                        sina.showUser(null);
                        // The listener is set before authorize is called, so the completed result
                        // map reaches loginByThirdParty tagged with the "sina" style.
                        sina.setPlatformActionListener(new PlatformAuthListener(new PlatformAuthListener.AuthCallback() {
                            @Override
                            public void onAuthComplete(Map<String, String> result) {
                                loginByThirdParty(result, "sina");
                            }
                        }));
                        sina.authorize();
                        break;
                    case R.id.wechatLogin:
                        UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        // WeChat needs its installed client. When the client is missing, the
                        // method returns before the button is disabled, so the button stays usable
                        // and no authorization starts.
                        if (!wechat.isClientValid()) {
                            UiUtils.showToast("没有找到微信客户端，请检查");
                            return;
                        }
                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 3000);
                        // Same sequence as the Sina case: clear any stored account, set the
                        // listener, then authorize. The result reaches loginByThirdParty tagged
                        // "wechat".
                        if (wechat.isValid()) {
                            wechat.removeAccount();
                        }
                        wechat.SSOSetting(false);
                        wechat.showUser(null);
                        wechat.setPlatformActionListener(new PlatformAuthListener(new PlatformAuthListener.AuthCallback() {
                            @Override
                            public void onAuthComplete(Map<String, String> result) {
                                loginByThirdParty(result, "wechat");
                            }
                        }));
                        wechat.authorize();
                        break;
                    // The login form's code button first asks the server whether the number is
                    // registered; requestLoginSmsCode runs only from that check's callback. The
                    // registration form's button goes straight to requestRegistSmsCode.
                    case R.id.checkButton:
                        checkPhoneRegistered();
                        break;
                    case R.id.checkButton_regist:
                        requestRegistSmsCode();
                        break;
                    // The eye icon's selected state tracks visibility: selected shows the password
                    // in plain text through HideReturnsTransformationMethod, and unselected masks
                    // it with PasswordTransformationMethod.
                    case R.id.iv_see_pwd:
                        if (passwordToggle.isSelected()) {
                            passwordToggle.setSelected(false);
                            registPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            passwordToggle.setSelected(true);
                            registPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        break;
                    // Passes the three registration fields. The SMS code field is read inside
                    // registerByPhone from registCodeInput directly.
                    case R.id.registOver:
                        registerByPhone(registPhoneInput, registPasswordInput, registNicknameInput);
                        break;
                    case R.id.checkLayout:
                        agreeCheck.changeSelectState();
                        break;
                    case R.id.tv_term:
                        UiUtils.startActivity(TermActivity.class, new Intent());
                        break;
                    // Opening the picker from either form resets the wheel to the first entry and
                    // the pending flag to mainland. The confirmed useMainlandCode is left for
                    // cancel to restore.
                    case R.id.ll_choose:
                        showAreaPicker();
                        areaWheel.setDefault(0);
                        isMainlandArea = true;
                        break;
                    case R.id.ll_choose1:
                        showAreaPicker();
                        areaWheel.setDefault(0);
                        isMainlandArea = true;
                        break;
                    // Tapping the backdrop works as cancel. The labels are rewritten from
                    // useMainlandCode because endSelect may already have changed them while the
                    // user scrolled.
                    case R.id.view:
                        hideAreaPicker();
                        if (useMainlandCode) {
                            areaCode.setText("+86");
                            areaCodeRegist.setText("+86");
                        } else {
                            areaCode.setText("+852");
                            areaCodeRegist.setText("+852");
                        }
                        break;
                    // OK commits the pending choice. After scrolling to +852 and tapping OK,
                    // useMainlandCode becomes false, and later SMS calls use "+852" followed by
                    // the typed number.
                    case R.id.ok:
                        hideAreaPicker();
                        if (isMainlandArea) {
                            areaCode.setText("+86");
                            areaCodeRegist.setText("+86");
                        } else {
                            areaCode.setText("+852");
                            areaCodeRegist.setText("+852");
                        }
                        useMainlandCode = isMainlandArea;
                        break;
                    // Same as the backdrop: hide the wheel and restore the labels from the
                    // confirmed choice, discarding the pending one.
                    case R.id.close:
                        hideAreaPicker();
                        if (useMainlandCode) {
                            areaCode.setText("+86");
                            areaCodeRegist.setText("+86");
                        } else {
                            areaCode.setText("+852");
                            areaCodeRegist.setText("+852");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Validates the number and the code, verifies the code with AVSMS against the area-prefixed
     * number, then posts the bare number and code to the login endpoint. Validation uses the
     * codeInput parameter, while the code sent is read from the loginCodeInput field. The only
     * caller passes that same view as the parameter.
     */
    private void loginByPhone(TextView loginPhoneInput, TextView codeInput) {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        final String phone = loginPhoneInput.getText().toString().trim();
        final String smsCode = loginCodeInput.getText().toString().trim();
        // isDigitsOnly rejects empty input and any non-digit but checks no length, so "12" passes
        // here and only SMS verification would reject it.
        if (!isDigitsOnly(loginPhoneInput)) {
            UiUtils.showToast("请输入正确的手机号");
            loginPhoneInput.startAnimation(shakeAnimation);
            return;
        } else if (!isSmsCodeValid(codeInput)) {
            UiUtils.showToast("请输入正确的验证码");
            codeInput.startAnimation(shakeAnimation);
            return;
        }
        // Example: with useMainlandCode true and "12345678" typed, AVSMS verifies against
        // "+8612345678", while the server later receives only "12345678".
        AVSMS.verifySMSCodeInBackground(smsCode,
                useMainlandCode ? ("+86" + loginPhoneInput.getText().toString().trim()) : ("+852" + loginPhoneInput.getText().toString().trim()),
                new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        // A null exception means AVSMS accepted the code. Any exception, whatever
                        // its cause, ends in the single wrong-code toast and no server call.
                        if (e == null) {
                            HttpClient.post(phoneLoginUrl,
                                    RequestParams.phoneLogin(phone, smsCode, 2), new UserInfoParser(), new HttpClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            try {
                                                UserBean userBean = (UserBean) obj;
                                                // The server's success flag is compared as the
                                                // string "1". Any other value shows its
                                                // error_message, or an empty reason when that
                                                // message is empty.
                                                if (userBean.success.equals("1")) {
                                                    // The reset runs before the field copies, and each
                                                    // copy re-fetches the user through getUser.
                                                    UserManager.resetUser();
                                                    UserManager.getUser().USER_ID = userBean.data.user_id;
                                                    UserManager.getUser().SESSION_KEY = userBean.data.session_key;
                                                    UserManager.getUser().AVATAR = userBean.data.user_avatar;
                                                    UserManager.getUser().USER_INTRO = userBean.data.user_intro;
                                                    UserManager.getUser().NICKNAME = userBean.data.user_nickname;
                                                    UserManager.getUser().EMAIL = userBean.data.user_email;
                                                    UserManager.getUser().PHONE = userBean.data.phone;
                                                    UserManager.getUser().loginStyle = "phone";
                                                    // commit() writes synchronously, so the login style
                                                    // is stored before finish starts the teardown that
                                                    // checks the login state.
                                                    UserManager.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
                                                    UserManager.getUser().is_password_none = userBean.data.is_password_none;
                                                    // The encrypted snapshot is taken after every field,
                                                    // including is_password_none, has been set. Moving
                                                    // this line earlier would cache a partly filled
                                                    // user.
                                                    UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY", StringUtils.encrypt(JsonUtils.toJson(UserManager.getUser()))).commit();
                                                    finish();
                                                } else {
                                                    UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(userBean.error_message) ? "" : userBean.error_message));
                                                }
                                            } catch (Exception e) {
                                                UiUtils.showToast("登录失败:  信息异常");
                                            }
                                        }

                                        // Connection failures only show a toast. The user can
                                        // retry with the same code.
                                        @Override
                                        public void onError(String ex) {
                                            UiUtils.showToast("连接异常，登录失败");
                                        }

                                        @Override
                                        public void saveJson(String json) {

                                        }
                                    });
                        } else {
                            UiUtils.showToast("验证码错误");
                        }
                    }
                });
    }

    /**
     * Posts the authorization map as received and, on success, records the platform tag passed in
     * style ("sina" or "wechat") as the login style.
     */
    private void loginByThirdParty(final Map<String, String> params, final String style) {
        HttpClient.post(otherLoginUrl,
                RequestParams.otherLogin(params), new UserInfoParser(), new HttpClient.ResponseCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            UserBean userBean = (UserBean) obj;
                            if (userBean.success.equals("1")) {
                                // This path resets through BaseApplication.resetUser, while both
                                // phone paths call UserManager.resetUser before filling the same
                                // fields.
                                BaseApplication.resetUser();
                                UserManager.getUser().USER_ID = userBean.data.user_id;
                                UserManager.getUser().SESSION_KEY = userBean.data.session_key;
                                UserManager.getUser().IS_BAND = userBean.data.is_band;
                                // The avatar comes from the platform's authorization map, not the
                                // server. Nickname, intro and email are not set on this path.
                                UserManager.getUser().AVATAR = params.get("avatar");
                                UserManager.getUser().PHONE = userBean.data.phone;
                                UserManager.getUser().loginStyle = style;
                                UserManager.getPrefs().edit().putString("LOGIN_STYLE", style).commit();
                                UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY", StringUtils.encrypt(JsonUtils.toJson(UserManager.getUser()))).commit();
                                finish();
                            } else {
                                UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(userBean.error_message) ? "" : userBean.error_message));
                                Intent intent = new Intent();
                                // The cast requires the map's runtime class to be Serializable. If
                                // it is not, the ClassCastException is caught below and only the
                                // generic failure toast appears.
                                intent.putExtra("otherLoginParams", (Serializable) params);
                                intent.putExtra("loginstyle", style);
                                UiUtils.startActivity(OtherLoginNickname.class, intent);
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("登录失败:  信息异常");
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        UiUtils.showToast("连接异常，登录失败");
                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });
    }

    /**
     * After trimming, the password must be 6 to 16 word characters: letters, digits or underscore.
     * "abc_12" passes, "abc12" is too short and "abc 12345" fails on the inner space.
     */
    private boolean isPasswordValid(TextView registPassword) {
        String password = registPassword.getText().toString().trim();
        return !TextUtils.isEmpty(password) && password.matches("\\w{6,16}");
    }

    /**
     * Checks run in order: code format, phone digits, nickname present, password rule. Then a
     * chain runs: phone check, nickname check, AVSMS verification, signup POST. Each link starts
     * only inside the previous link's success, so an early failure stops all later network calls.
     */
    private void registerByPhone(final TextView registPhoneInput, TextView registPasswordInput, TextView registNicknameInput) {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        final String phone = registPhoneInput.getText().toString().trim();
        String smsCode = registCodeInput.getText().toString().trim();
        if (!isSmsCodeValid(registCodeInput)) {
            UiUtils.showToast("请输入正确的验证码");
            registCodeInput.startAnimation(shakeAnimation);
            return;
        }
        if (!isDigitsOnly(registPhoneInput)) {
            UiUtils.showToast("请输入正确的手机号");
            registPhoneInput.startAnimation(shakeAnimation);
            return;
        }
        final String nickName = registNicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            UiUtils.showToast("请输入昵称");
            registNicknameInput.startAnimation(shakeAnimation);
            return;
        }
        final String password = registPasswordInput.getText().toString().trim();
        // Same value as smsCode, captured under this name by the nested callbacks.
        final String finalSmsCode = smsCode;
        if (!isPasswordValid(registPasswordInput)) {
            UiUtils.showToast(UiUtils.getString(R.string.pwdErrorTip));
            registPasswordInput.startAnimation(shakeAnimation);
            return;
        } else {
            // This check sends the number as typed, without the area prefix, while the SMS
            // verification further down uses the prefixed form.
            HttpClient.get(phoneCheckUrl,
                    RequestParams.phoneCheck(phone), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                RegistCheckBean registCheckBean = (RegistCheckBean) obj;
                                // Here success is an int compared with 1, and result.exist of 0
                                // means the number is free. Any nonzero exist ends the chain with
                                // the "number exists" toast.
                                if (1 == registCheckBean.success) {
                                    if (registCheckBean.result.exist == 0) {
                                        HttpClient.get(nicknameCheckUrl,
                                                RequestParams.nickname(StringUtils.urlEncode(nickName)), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Object obj) {
                                                        try {
                                                            RegistCheckBean registCheckBean = (RegistCheckBean) obj;
                                                            if (1 == registCheckBean.success) {
                                                                if (registCheckBean.result.exist == 0) {
                                                                    // The register button is disabled only once both
                                                                    // availability checks pass. The verify-failure
                                                                    // branch, onError and saveJson re-enable it, and the
                                                                    // success path closes the page.
                                                                    registButton.setEnabled(false);
                                                                    // Example: useMainlandCode false and "12345678"
                                                                    // typed gives "+85212345678" for verification, while
                                                                    // the signup POST below gets the bare "12345678".
                                                                    String mPhone = useMainlandCode ? "+86" + phone : "+852" + phone;
                                                                    AVSMS.verifySMSCodeInBackground(finalSmsCode, mPhone,
                                                                            new AVMobilePhoneVerifyCallback() {
                                                                                @Override
                                                                                public void done(AVException e) {
                                                                                    if (e == null) {
                                                                                        HttpClient.post(phoneRegistUrl,
                                                                                                RequestParams.phoneRegist(phone, finalSmsCode, password, nickName, 1), new UserInfoParser(), new HttpClient.ResponseCallback() {

                                                                                                    @Override
                                                                                                    public void onSuccess(Object obj) {
                                                                                                        try {
                                                                                                            UserBean userBean = (UserBean) obj;
                                                                                                            if (userBean.success.equals("1")) {
                                                                                                                // After the success toast, the user fields and both
                                                                                                                // preference entries are written in the same order
                                                                                                                // as in loginByPhone, so the cached snapshot is
                                                                                                                // complete before the page closes.
                                                                                                                UiUtils.showToast("注册成功");
                                                                                                                UserManager.resetUser();
                                                                                                                UserManager.getUser().USER_ID = userBean.data.user_id;
                                                                                                                UserManager.getUser().SESSION_KEY = userBean.data.session_key;
                                                                                                                UserManager.getUser().AVATAR = userBean.data.user_avatar;
                                                                                                                UserManager.getUser().USER_INTRO = userBean.data.user_intro;
                                                                                                                UserManager.getUser().NICKNAME = userBean.data.user_nickname;
                                                                                                                UserManager.getUser().EMAIL = userBean.data.user_email;
                                                                                                                UserManager.getUser().PHONE = userBean.data.phone;
                                                                                                                UserManager.getUser().loginStyle = "phone";
                                                                                                                UserManager.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();

                                                                                                                UserManager.getUser().is_password_none = userBean.data.is_password_none;
                                                                                                                UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY", StringUtils.encrypt(JsonUtils.toJson(UserManager.getUser()))).commit();
                                                                                                                // Closing waits 500 ms so the success toast can
                                                                                                                // show, then cancels the toast. The isFinishing
                                                                                                                // guard skips a second finish when the user has
                                                                                                                // already closed the page in that interval.
                                                                                                                UiUtils.postDelayed(new Runnable() {
                                                                                                                    @Override
                                                                                                                    public void run() {
                                                                                                                        UiUtils.cancelToast();
                                                                                                                        if (!isFinishing()) {
                                                                                                                            finish();
                                                                                                                        }
                                                                                                                    }
                                                                                                                }, 500);
                                                                                                            } else {
                                                                                                                // A non-"1" response shows the server message. The
                                                                                                                // register button stays disabled unless saveJson
                                                                                                                // re-enables it.
                                                                                                                UiUtils.showToast("注册失败:  " + (TextUtils.isEmpty(userBean.error_message) ? "" : userBean.error_message));
                                                                                                            }
                                                                                                        } catch (Exception e) {
                                                                                                            e.printStackTrace();
                                                                                                            UiUtils.showToast("注册失败:  信息异常");
                                                                                                        }
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onError(String ex) {
                                                                                                        registButton.setEnabled(true);
                                                                                                        UiUtils.showToast("连接异常，注册失败");
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void saveJson(String json) {
                                                                                                        registButton.setEnabled(true);
                                                                                                    }
                                                                                                });
                                                                                    } else {
                                                                                        registButton.setEnabled(true);
                                                                                        UiUtils.showToast("验证码错误");
                                                                                    }
                                                                                }
                                                                            });
                                                                } else {
                                                                    UiUtils.showToast("该昵称已存在");
                                                                }
                                                            } else {
                                                                UiUtils.showToast(TextUtils.isEmpty(registCheckBean.error_message) ? "昵称校验异常" : registCheckBean.error_message);
                                                            }
                                                        } catch (Exception e) {
                                                            UiUtils.showToast("昵称校验异常，获取信息错误");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String ex) {
                                                        UiUtils.showToast("连接异常，注册失败");
                                                    }

                                                    @Override
                                                    public void saveJson(String json) {

                                                    }
                                                });
                                    } else {
                                        UiUtils.showToast("该手机号码已存在");
                                    }
                                } else {
                                    UiUtils.showToast(TextUtils.isEmpty(registCheckBean.error_message) ? "手机号码校验异常" : registCheckBean.error_message);
                                }
                            } catch (Exception e) {
                                UiUtils.showToast("手机号码异常，获取信息错误");
                            }
                        }

                        @Override
                        public void onError(String ex) {
                            UiUtils.showToast("连接异常，注册失败");
                        }

                        @Override
                        public void saveJson(String json) {

                        }
                    });
        }
    }

    /**
     * Returns false for empty input after trimming. Otherwise matches() must cover the whole
     * string with digits, so "123 45" and "+8612345" both fail, while any run of digits of any
     * length passes.
     */
    private boolean isDigitsOnly(TextView loginPhone) {
        if (TextUtils.isEmpty(loginPhone.getText().toString().trim())) {
            return false;
        }
        String phoneNum = loginPhone.getText().toString().trim();
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }

    /**
     * Validates the login number, then asks the server whether it is registered before any SMS is
     * sent. An unregistered number moves the user to the registration form instead.
     */
    private void checkPhoneRegistered() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        if (TextUtils.isEmpty(loginPhoneInput.getText().toString().trim())) {
            UiUtils.showToast("请输入正确的手机号");
            loginPhoneInput.startAnimation(shakeAnimation);
            return;
        } else if (!isDigitsOnly(loginPhoneInput)) {
            UiUtils.showToast("请输入正确的手机号");
            loginPhoneInput.startAnimation(shakeAnimation);
            return;
        }
        HttpClient.get(phoneCheckUrl,
                RequestParams.phoneCheck(loginPhoneInput.getText().toString().trim()), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            RegistCheckBean registCheckBean = (RegistCheckBean) obj;
                            // Only a non-null bean with exist equal to 0 leads to the registration
                            // form. Any other exist value, a null bean, an exception such as a
                            // null result, or a network error all fall through to
                            // requestLoginSmsCode. The success flag is not read here.
                            if (registCheckBean != null && registCheckBean.result.exist == 0) {
                                UiUtils.showToast("该手机号尚未注册，请注册该账号");
                                loginLayout.setVisibility(View.GONE);
                                registLayout.setVisibility(View.VISIBLE);
                                // Copies the typed login number into the registration phone field
                                // so the user need not type it again. Nothing is sent yet.
                                registPhoneInput.setText(UiUtils.localize(loginPhoneInput.getText().toString().trim()));
                                return;
                            } else {
                                requestLoginSmsCode();
                            }
                        } catch (Exception e) {
                            requestLoginSmsCode();
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        requestLoginSmsCode();
                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });
    }

    /**
     * Builds the prefixed number from the login field, requests a code with a ttl of 10 and a
     * fixed template name, and on success starts the login button's countdown.
     */
    private void requestLoginSmsCode() {
        final String phone = useMainlandCode ? ("+86" + loginPhoneInput.getText().toString().trim()) : ("+852" + loginPhoneInput.getText().toString().trim());
        AVSMSOption aVSMSOption = new AVSMSOption();
        aVSMSOption.setTtl(10);
        aVSMSOption.setTemplateName("YT新媒体普通版验证码");
        AVSMS.requestSMSCodeInBackground(phone, aVSMSOption, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    UiUtils.showToast("发送验证码成功");
                    // The button is disabled right after a successful send. The animator counts 60
                    // to 0 over 60000 ms linearly, so at 30000 ms the label reads 30. Once the
                    // value reaches 1 or below, the retry label returns and the button is
                    // re-enabled.
                    loginCodeButton.setEnabled(false);
                    final ValueAnimator animator = ValueAnimator.
                            ofInt(60, 0).
                            setDuration(60000);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            loginCodeButton.setText(UiUtils.localize(value + "秒后重发"));
                            if (value <= 1) {
                                loginCodeButton.setText(UiUtils.localize("重新获取验证码"));
                                loginCodeButton.setEnabled(true);
                            }
                        }
                    });
                    animator.start();
                    // Stored only so onDestroy can cancel the countdown. While it runs, the
                    // disabled button blocks a second request from the login form.
                    loginCodeAnimator = animator;
                } else {
                    // The failure message is parsed as JSON and its "error" value is shown.
                    // Non-JSON text or a missing "error" key raises JSONException and gives the
                    // plain failure toast.
                    try {
                        JSONObject json = new JSONObject(e.getMessage().toString());
                        String error = json.getString("error");
                        UiUtils.showToast("发送验证码失败：" + error);
                    } catch (JSONException e1) {
                        UiUtils.showToast("发送验证码失败");
                    }
                }
            }
        });
    }

    /**
     * Validates the registration number, confirms through the phone check that it is not
     * registered, then requests the code and starts the register button's countdown. No SMS is
     * sent for a number the server reports as existing.
     */
    private void requestRegistSmsCode() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        if (TextUtils.isEmpty(registPhoneInput.getText().toString().trim())) {
            UiUtils.showToast("请输入正确的手机号");
            registPhoneInput.startAnimation(shakeAnimation);
            return;
        } else if (!isDigitsOnly(registPhoneInput)) {
            UiUtils.showToast("请输入正确的手机号");
            registPhoneInput.startAnimation(shakeAnimation);
            return;
        }
        // Here the prefixed number is used for both the phone check and the SMS request. Example:
        // +86 confirmed and "12345678" typed gives "+8612345678" for both calls.
        final String phone = useMainlandCode ? ("+86" + registPhoneInput.getText().toString().trim()) : ("+852" + registPhoneInput.getText().toString().trim());
        HttpClient.get(phoneCheckUrl,
                RequestParams.phoneCheck(phone), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            RegistCheckBean registCheckBean = (RegistCheckBean) obj;
                            // success is compared with 1 and exist with 0. A failed check shows
                            // the server's error_message, or a fixed fallback when it is empty.
                            if (1 == registCheckBean.success) {
                                if (registCheckBean.result.exist == 0) {
                                    AVSMSOption aVSMSOption = new AVSMSOption();
                                    aVSMSOption.setTtl(10);
                                    aVSMSOption.setTemplateName("YT新媒体普通版验证码");//短信模板
                                    AVSMS.requestSMSCodeInBackground(phone, aVSMSOption, new RequestMobileCodeCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                UiUtils.showToast("发送验证码成功");
                                                // The countdown logic matches the login button's: 60
                                                // down to 0 over 60 s, re-enabled once the value is
                                                // at most 1, and the animator stored for onDestroy
                                                // to cancel.
                                                registCodeButton.setEnabled(false);
                                                final ValueAnimator animator = ValueAnimator.
                                                        ofInt(60, 0).
                                                        setDuration(60000);
                                                animator.setInterpolator(new LinearInterpolator());
                                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        int value = (int) animation.getAnimatedValue();
                                                        registCodeButton.setText(UiUtils.localize(value + "秒后重发"));
                                                        if (value <= 1) {
                                                            registCodeButton.setText(UiUtils.localize("重新获取验证码"));
                                                            registCodeButton.setEnabled(true);
                                                        }
                                                    }
                                                });
                                                animator.start();
                                                registCodeAnimator = animator;
                                            } else {
                                                try {
                                                    JSONObject json = new JSONObject(e.getMessage().toString());
                                                    String error = json.getString("error");
                                                    UiUtils.showToast("发送验证码失败：" + error);
                                                } catch (JSONException e1) {
                                                    UiUtils.showToast("发送验证码失败");
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // A nonzero exist means the number is taken. The user gets a
                                    // toast and no code is requested.
                                    UiUtils.showToast("该手机号码已存在");
                                }
                            } else {
                                UiUtils.showToast(TextUtils.isEmpty(registCheckBean.error_message) ? "手机号码校验异常" : registCheckBean.error_message);
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("手机号码异常，获取信息错误");
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        UiUtils.showToast("连接异常，注册失败");
                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });
    }

    /**
     * After trimming, the code must be exactly six characters, all digits. "012345" passes, while
     * "12345", "1234567" and "12 456" fail.
     */
    private boolean isSmsCodeValid(TextView smsCode) {
        if (TextUtils.isEmpty(smsCode.getText().toString().trim())) {
            return false;
        }
        String code = smsCode.getText().toString().trim();
        if (code.length() != 6) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(code);
        return matcher.matches();
    }

    /**
     * Shows the wheel, swaps both forms' arrows to the close icon, and hides the soft keyboard
     * through the root view's window token so it cannot cover the wheel.
     */
    private void showAreaPicker() {
        wheelLayout.setVisibility(View.VISIBLE);
        areaArrow.setImageResource(R.drawable.login_close);
        areaArrowRegist.setImageResource(R.drawable.login_close);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Reverses showAreaPicker for the wheel and both arrows. It leaves the keyboard alone and does
     * not touch the area labels, which its callers set themselves.
     */
    private void hideAreaPicker() {
        wheelLayout.setVisibility(View.GONE);
        areaArrow.setImageResource(R.drawable.login_open);
        areaArrowRegist.setImageResource(R.drawable.login_open);
    }
}
