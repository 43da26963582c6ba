/*
 * Sets a new password for an account and then signs in with it. The email or phone to reset comes
 * from the launching intent. submit validates the two password fields and posts to the email or
 * phone reset endpoint. When the reply's success is "1", it hides the keyboard, shows the success
 * overlay with a short countdown, and at once sends the matching sign-in request. A successful
 * sign-in rebuilds the UserManager user, commits the login style and an encoded JSON copy of the
 * user to preferences, and finishes the page. The shake animation and the countdown animator are
 * created lazily and kept in fields for reuse.
 */
package com.eldevel.yuntoosearch.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.bean.UserBean;
import com.eldevel.yuntoosearch.bean.parser.UserInfoParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.view.YT_EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePassword extends BaseActivity {

    private ImageView backButton;
    private YT_EditText pwdEdit;
    private YT_EditText confirmPwdEdit;
    private TextView finishButton;
    private FrameLayout successLayout;
    private TextView successTip;

    private Animation shakeAnim;
    private ValueAnimator countdownAnim;

    /**
     * Both come from intent extras. When email is non-empty the email flow is used; otherwise
     * phone is sent as it is, even if it is null.
     */
    private String email;
    private String phone;

    /**
     * Each account type has its own reset endpoint. The two sign-in addresses below hold the same
     * value, which is also the signin endpoint used by LoginByEmailActivity.
     */
    private final String resetEmailUrl = ApiConfig.BASE_URL + "api/setting/reset_password/";
    private final String resetPhoneUrl = ApiConfig.BASE_URL + "api/setting/reset_phone_password/";
    private final String emailSigninUrl = ApiConfig.BASE_URL + "api/signin/";
    private final String phoneSigninUrl = ApiConfig.BASE_URL + "api/signin/";

    @Override
    protected void initData() {
        // Turns off the inherited swipeBackEnabled flag before the extras are read.
        swipeBackEnabled = false;
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_retrievepwd);
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.backButton);
        // Only the back and finish buttons get a listener from bindClick.
        bindClick(backButton);
        pwdEdit = (YT_EditText) findViewById(R.id.loginPwd);
        confirmPwdEdit = (YT_EditText) findViewById(R.id.checkLoginPwd);
        finishButton = (TextView) findViewById(R.id.finishButton);
        bindClick(finishButton);
        // successLayout is made visible only after a reset succeeds, and successTip then shows the
        // countdown text.
        successLayout = (FrameLayout) findViewById(R.id.successLayout);
        successTip = (TextView) findViewById(R.id.successTip);
    }

    /**
     * Each call creates its own listener. The switch chooses the action by view id, so binding any
     * other view makes its click do nothing.
     */
    private void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                    case R.id.finishButton:
                        submit();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: password empty, password pattern,
     * confirmation empty, then equality. The confirmation is never pattern-checked on its own,
     * because once it equals a password that passed, it passes too.
     */
    private void submit() {
        if (shakeAnim == null) {
            shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        // Both values are trimmed, so " abc123 " and "abc123" count as equal, and the trimmed text
        // is what the server receives.
        String pwdEdtStr = pwdEdit.getText().toString().trim();
        String confirmPwdEdtStr = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwdEdtStr)) {
            UiUtils.showToast("请输入密码");
            pwdEdit.startAnimation(shakeAnim);
            return;
        } else if (!isPasswordValid(pwdEdtStr)) {
            // The password pattern is checked before the confirmation is looked at, so a bad
            // password is reported even while the confirmation is still empty.
            UiUtils.showToast(UiUtils.getString(R.string.pwdErrorTip));
            pwdEdit.startAnimation(shakeAnim);
            return;
        } else if (TextUtils.isEmpty(confirmPwdEdtStr)) {
            UiUtils.showToast("请输入确认密码");
            confirmPwdEdit.startAnimation(shakeAnim);
            return;
        } else if (!TextUtils.equals(pwdEdtStr, confirmPwdEdtStr)) {
            // On a mismatch both fields shake, because the typo may be in either one.
            UiUtils.showToast(UiUtils.getString(R.string.pwdCheckErrorTip));
            pwdEdit.startAnimation(shakeAnim);
            confirmPwdEdit.startAnimation(shakeAnim);
            return;
        }

        // Email takes precedence: a non-empty email extra always selects the email reset, whatever
        // phone holds.
        if (!TextUtils.isEmpty(email)) {
            // The reset request gets no parser, and its onSuccess is empty. The outcome is read
            // from the raw text passed to saveJson, and connection errors are only logged, with no
            // toast.
            HttpClient.request(resetEmailUrl, RequestParams.resetEmailPasswordParams(email, pwdEdtStr), null, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onError(String error) {
                    Logger.logDebug(error);
                }

                @Override
                public void saveJson(String json) {
                    // getString throws JSONException when "success" is missing. That case, like
                    // text that cannot be parsed, ends in the catch below with the reset error
                    // toast.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String flag = jsonObject.getString("success");
                        if (TextUtils.equals(flag, "1")) {
                            // The keyboard is hidden through the confirmation field's window token
                            // just before the success overlay is shown.
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(confirmPwdEdit.getWindowToken(),0);
                            successLayout.setVisibility(View.VISIBLE);

                            if (countdownAnim == null) {
                                // Counts from 2 to 0 over 3000 ms with a linear interpolator.
                                // Because ValueAnimator truncates the int value, the text shows 2
                                // only at the very start, 1 for about the first 1.5 s, and 0 for
                                // the rest. The animator is built once and reused if another
                                // success arrives.
                                countdownAnim = ValueAnimator.ofInt(2, 0).setDuration(3000);
                                countdownAnim.setInterpolator(new LinearInterpolator());
                            }
                            // Each update writes the localized seconds text into successTip. At 0
                            // the listener removes itself, so it stops receiving frames once the
                            // count ends.
                            countdownAnim.removeAllUpdateListeners();
                            countdownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int currentValue = (int) animation.getAnimatedValue();
                                    successTip.setText(UiUtils.localize(currentValue + "s后将自动登录"));
                                    if (currentValue == 0) {
                                        countdownAnim.removeUpdateListener(this);
                                    }
                                }
                            });
                            // The sign-in below is sent right after the countdown starts, not
                            // after it ends, so the page closes as soon as sign-in succeeds,
                            // whatever the countdown shows.
                            countdownAnim.start();
                            // Signs in with the email and the new trimmed password. The reply is
                            // handled as in LoginByEmailActivity, with loginStyle "email", except
                            // that exceptions are also printed.
                            HttpClient.request(emailSigninUrl,
                                    RequestParams.emailSigninParams(email, pwdEdtStr),
                                    new UserInfoParser(), new HttpClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            try {
                                                UserBean bean = (UserBean) data;
                                                // Only a success of "1" replaces the stored user.
                                                // Otherwise the server's error_message is shown, and
                                                // any exception while reading the reply is printed
                                                // and reported with a generic failure toast.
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
                                                    // The encoded JSON copy is written last so that it
                                                    // includes every field set above, and commit()
                                                    // stores it before finish() closes the page.
                                                    UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY",
                                                            StringUtils.encode(JsonUtils.toJson(UserManager.getUser())))
                                                            .commit();
                                                    finish();
                                                } else {
                                                    UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(bean.error_message) ? "" : bean.error_message));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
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
                        } else {
                            // Any success value other than "1" means the reset was refused: the
                            // overlay is not shown and the fields keep their text for another try.
                            UiUtils.showToast("重置异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UiUtils.showToast("重置异常");
                    }
                }
            });
        } else {
            // Phone path, the same flow as the email path above but with the phone reset endpoint
            // and parameters, a phone sign-in afterwards, and loginStyle "phone".
            HttpClient.request(resetPhoneUrl, RequestParams.resetPhonePasswordParams(phone, pwdEdtStr), null, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onError(String error) {
                    // As in the email path, connection errors here are only logged.
                    Logger.logDebug(error);
                }

                @Override
                public void saveJson(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String flag = jsonObject.getString("success");
                        if (TextUtils.equals(flag, "1")) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(confirmPwdEdit.getWindowToken(),0);
                            successLayout.setVisibility(View.VISIBLE);

                            if (countdownAnim == null) {
                                // Uses the same countdown animator field as the email path, with
                                // the same 2-to-0 count over 3000 ms.
                                countdownAnim = ValueAnimator.ofInt(2, 0).setDuration(3000);
                                countdownAnim.setInterpolator(new LinearInterpolator());
                            }
                            countdownAnim.removeAllUpdateListeners();
                            countdownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int currentValue = (int) animation.getAnimatedValue();
                                    successTip.setText(UiUtils.localize(currentValue + "s后将自动登录"));
                                    if (currentValue == 0) {
                                        countdownAnim.removeUpdateListener(this);
                                    }
                                }
                            });
                            countdownAnim.start();
                            // phoneSigninUrl holds the same address as emailSigninUrl; only
                            // phoneSigninParams sets this request apart.
                            HttpClient.request(phoneSigninUrl,
                                    RequestParams.phoneSigninParams(phone, pwdEdtStr),
                                    new UserInfoParser(), new HttpClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            try {
                                                UserBean bean = (UserBean) data;
                                                if (bean.success.equals("1")) {
                                                    UserManager.clearUser();
                                                    UserManager.getUser().USER_ID = bean.data.user_id;
                                                    UserManager.getUser().SESSION_KEY = bean.data.session_key;
                                                    UserManager.getUser().AVATAR = bean.data.user_avatar;
                                                    UserManager.getUser().USER_INTRO = bean.data.user_intro;
                                                    UserManager.getUser().NICKNAME = bean.data.user_nickname;
                                                    UserManager.getUser().EMAIL = bean.data.user_email;
                                                    UserManager.getUser().PHONE = bean.data.phone;
                                                    // Marks the phone path in both the user object and
                                                    // the LOGIN_STYLE preference, so a later reader of
                                                    // either sees "phone".
                                                    UserManager.getUser().loginStyle = "phone";
                                                    UserManager.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
                                                    UserManager.getUser().is_password_none = bean.data.is_password_none;
                                                    UserManager.getPrefs().edit().putString("CACHE_SESSION_KEY",
                                                            StringUtils.encode(JsonUtils.toJson(UserManager.getUser())))
                                                            .commit();
                                                    finish();
                                                } else {
                                                    UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(bean.error_message) ? "" : bean.error_message));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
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
                        } else {
                            UiUtils.showToast("重置异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UiUtils.showToast("重置异常");
                    }
                }
            });
        }
    }

    /**
     * Text of 6 to 16 letters, digits or underscores passes, for example "pass_12", while "12345"
     * is too short and "pass word" fails on the space. Callers pass text that is already trimmed.
     */
    private boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password) && password.matches("\\w{6,16}");
    }
}
