/*
 * Handles sign-in with a phone number or email plus a password. initData reads continueFlag from
 * the launching intent, and initViews wires four buttons. The login button runs login, which
 * checks the account field first and the password second, then sends one sign-in request chosen by
 * whether the account is all digits or looks like an email. When the reply's success is "1", the
 * shared UserManager user is rebuilt from the reply, the login style and an encoded JSON copy of
 * the user are committed to preferences, and the page finishes. onDestroy then broadcasts and
 * posts an event if UserManager reports a logged-in user.
 */
package com.eldevel.yuntoosearch.activity.login_regist;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.bean.UserBean;
import com.eldevel.yuntoosearch.bean.parser.UserInfoParser;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class LoginByEmailActivity extends BaseActivity {

    private ImageView closeButton;
    private EditText emailEdit;  // 用户名edt
    private EditText passwordEdit; // 密码edt
    private TextView enterLoginButton; // 返回登录
    private TextView loginButton; // 登录
    private TextView forgetPwdButton; // 忘记密码

    /**
     * Read from the intent extra "continueFlag", defaulting to true when the extra is absent, and
     * returned by the LoggedInEvent posted in onDestroy; it has no other use in this class.
     */
    private boolean continueFlag;
    /**
     * Loaded once, on the first login attempt, and reused to shake whichever field is invalid on
     * every later attempt.
     */
    private Animation shakeAnim;

    /**
     * Phone and email sign-in both post to this one address; only the parameters built by
     * RequestParams differ.
     */
    private final String signinUrl = ApiConfig.BASE_URL + "api/signin/";

    @Override
    protected void initData() {
        continueFlag = getIntent().getBooleanExtra("continueFlag", true);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_loginby_email);
    }

    @Override
    protected void initView() {
        // Each field is looked up once here; the lines below look up the same ids again only to
        // set localized texts and hints.
        closeButton = (ImageView) findViewById(R.id.iv_close);
        emailEdit = (EditText) findViewById(R.id.et_email);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        enterLoginButton = (TextView) findViewById(R.id.tv_enter_login);
        loginButton = (TextView) findViewById(R.id.tv_login);
        forgetPwdButton = (TextView) findViewById(R.id.tv_forget_pwd);

        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils.localize("密码登录"));
        ((TextView) findViewById(R.id.tv_enter_login)).setText(UiUtils.localize("返回手机登录"));
        ((TextView) findViewById(R.id.tv_login)).setText(UiUtils.localize("登录"));
        ((TextView) findViewById(R.id.tv_forget_pwd)).setText(UiUtils.localize("忘记密码？"));
        ((EditText) findViewById(R.id.et_email)).setHint(UiUtils.localize("手机号/邮箱"));
        ((EditText) findViewById(R.id.et_pwd)).setHint(UiUtils.localize("密码"));

        // 关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 返回手机登录
        enterLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phone login page and finishes this one, so it is removed from the back
                // stack instead of staying under the new page.
                UiUtils.startActivity(LoginActivity.class, new Intent());
                LoginByEmailActivity.this.finish();
            }
        });

        // 登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(emailEdit, passwordEdit);
            }
        });

        // 忘记密码 找回密码
        forgetPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery is started with a plain intent carrying no extras, and this
                // page is finished the same way as when returning to phone login.
                startActivity(new Intent(LoginByEmailActivity.this, RetrievePasswordCheck.class));
                LoginByEmailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 登录状态判断
        if (UserManager.isLoggedIn()) {
            // Runs on every destroy, including the finish() called after a successful sign-in, so
            // the broadcast and event go out whenever UserManager reports a logged-in user at that
            // moment, whichever button closed the page.
            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));
            // The posted LoggedInEvent's continueAfterLogin returns the continueFlag value read in
            // initData.
            EventBus.getDefault().post(new LoggedInEvent() {
                @Override
                public boolean continueAfterLogin() {
                    return continueFlag;
                }
            });
        }

    }

    // 登录相关
    private void login(EditText emailEdit, EditText passwordEdit) {
        // 晃动动画
        if (shakeAnim == null) {
            // The account is checked before the password. An empty field, or one that is neither a
            // valid email nor all digits, shakes the account field and stops, so the password is
            // checked only after the account passes.
            shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        // The text is trimmed, so spaces at either end never make an account invalid; the
        // validators trim the same way and see the same text.
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            UiUtils.showToast("请输入邮箱或手机号");
            emailEdit.startAnimation(shakeAnim);
            return;
        } else if (!isEmailValid(emailEdit) && !isPhoneNumber(emailEdit)) {
            UiUtils.showToast("请输入正确的邮箱或手机号");
            emailEdit.startAnimation(shakeAnim);
            return;
        }

        // A password fails when it is empty or is anything other than 6 to 16 letters, digits or
        // underscores. For example "abc12" (5 chars) and "abc 123" (inner space) both shake the
        // field, while "abc123" passes.
        final String password = passwordEdit.getText().toString().trim();
        if (!isPasswordValid(passwordEdit)) {
            UiUtils.showToast(UiUtils.getString(R.string.pwdErrorTip));
            passwordEdit.startAnimation(shakeAnim);
            return;
        }

        // The phone test comes first. An all-digit account cannot contain "@", so it never also
        // matches the email pattern, and since the checks above returned on any other input,
        // exactly one of the two branches runs.
        if (isPhoneNumber(emailEdit)) {
            // 手机号请求
            HttpClient.request(
                    signinUrl,
                    RequestParams.phoneSigninParams(email, password),
                    new UserInfoParser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            try {
                                UserBean bean = (UserBean) data;
                                // Only a success equal to "1" counts. A null success or null data
                                // throws inside the try and ends in the generic failure toast
                                // below.
                                if (bean.success.equals("1")) {
                                    // The user object is cleared before the new fields are copied
                                    // in, so nothing from an earlier account is kept. loginStyle
                                    // and the LOGIN_STYLE preference record which path was used.
                                    UserManager.clearUser();
                                    UserManager.getUser().USER_ID = bean.data.user_id;
                                    UserManager.getUser().SESSION_KEY = bean.data.session_key;
                                    UserManager.getUser().AVATAR = bean.data.user_avatar;
                                    UserManager.getUser().USER_INTRO = bean.data.user_intro;
                                    UserManager.getUser().NICKNAME = bean.data.user_nickname;
                                    UserManager.getUser().EMAIL = bean.data.user_email;
                                    UserManager.getUser().PHONE = bean.data.phone;
                                    UserManager.getUser().loginStyle = "phone";
                                    UserManager.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
                                    UserManager.getUser().is_password_none = bean.data.is_password_none;
                                    // The cache is written after every field, including
                                    // is_password_none, has been set, so the stored JSON holds the
                                    // full user. Each preference is committed synchronously before
                                    // finish() closes the page.
                                    UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY",
                                            StringUtils.encode(JsonUtils.toJson(UserManager.getUser())))
                                            .commit();
                                    finish();
                                } else {
                                    // Shows the server's error_message after the prefix, or the
                                    // bare prefix when that message is empty or null.
                                    UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(bean.error_message) ? "" : bean.error_message));
                                }
                            } catch (Exception e) {
                                // Catches any failure while reading the reply, such as data not
                                // being a UserBean or a missing nested field.
                                UiUtils.showToast("登录失败:  " + "信息异常");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A connection failure only shows a toast; the fields keep their
                            // contents, so the user can retry.
                            UiUtils.showToast("连接异常，登录失败");
                        }

                        // Left empty because the raw response text is not used on this path.
                        @Override
                        public void saveJson(String json) {

                        }
                    });
        } else if (isEmailValid(emailEdit)) {
            // 邮箱请求
            HttpClient.request(
                    signinUrl,
                    RequestParams.emailSigninParams(email, password),
                    new UserInfoParser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            try {
                                UserBean bean = (UserBean) data;
                                // Identical to the phone branch, except that loginStyle and
                                // LOGIN_STYLE are set to "email".
                                if (bean.success.equals("1")) {
                                    UserManager.clearUser();
                                    UserManager.getUser().USER_ID = bean.data.user_id;
                                    UserManager.getUser().SESSION_KEY = bean.data.session_key;
                                    UserManager.getUser().AVATAR = bean.data.user_avatar;
                                    UserManager.getUser().USER_INTRO = bean.data.user_intro;
                                    UserManager.getUser().NICKNAME = bean.data.user_nickname;
                                    UserManager.getUser().EMAIL = bean.data.user_email;
                                    UserManager.getUser().PHONE = bean.data.phone;
                                    UserManager.getUser().loginStyle = "email";
                                    UserManager.getPrefs().edit().putString("LOGIN_STYLE", "email").commit();
                                    UserManager.getUser().is_password_none = bean.data.is_password_none;
                                    UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY",
                                            StringUtils.encode(JsonUtils.toJson(UserManager.getUser())))
                                            .commit();
                                    finish();
                                } else {
                                    UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(bean.error_message) ? "" : bean.error_message));
                                }
                            } catch (Exception e) {
                                UiUtils.showToast("登录失败:  " + "信息异常");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            UiUtils.showToast("连接异常，登录失败");
                        }

                        @Override
                        public void saveJson(String json) {

                        }
                    });
        }
    }


    /*******校验相关********/
    // 校验邮箱
    private boolean isEmailValid(TextView emailEdit) {
        String email = emailEdit.getText().toString().trim();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // 校验手机号
    private boolean isPhoneNumber(TextView phoneEdit) {
        String phone = "";
        // Empty text is rejected before the pattern is applied, because "[0-9]*" also matches the
        // empty string.
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            return false;
        } else {
            phone = phoneEdit.getText().toString().trim();
        }
        // matches() requires the whole string to be digits and sets no length limit: "13800138000"
        // and "123" both pass, while "+86 138" does not.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    // 校验密码
    private boolean isPasswordValid(TextView pwdEdit) {
        // Same rule as the password check in RetrievePassword: the trimmed text must be 6 to 16
        // word characters.
        String pwd = pwdEdit.getText().toString().trim();
        return !TextUtils.isEmpty(pwd) && pwd.matches("\\w{6,16}");
    }
}
