/*
 * Lets a logged-in user attach a phone number to the account, choosing the +86 or +852 prefix from
 * a wheel picker. The get-code button checks that the number is digits, asks the server's
 * phone_check endpoint whether it is already taken, and if not requests an SMS code through AVSMS,
 * then runs a 60-second countdown on the button. The bind button validates the code, the number
 * and, when the account has no password, a new password. It then repeats the server check,
 * verifies the code through AVSMS and posts to update_phone, reading the outcome from the raw
 * response JSON. The confirmed region lives in isChinaMainland, while chinaSelected holds the
 * wheel's pending pick. onDestroy stops the countdown and, if the user is logged in, broadcasts a
 * state change and posts a LoggedInEvent carrying continueFlag.
 */
package com.eldevel.yuntoosearch.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.bean.RegistCheckBean;
import com.eldevel.yuntoosearch.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntoosearch.bean.parser.UserInfoParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.WheelView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
    private EditText        phoneInput;       //输入的手机号
    private EditText        codeInput;       //验证码
    private EditText        passwordInput;       //密码
    private TextView bindButton;
    private TextView getCodeButton;
    private ImageView       backButton;
    /**
     * Confirmed region, read when the SMS number is built in both flows. Only the wheel's OK
     * button changes it.
     */
    private boolean         isChinaMainland      = true;
    private Animation shakeAnimation;
    private boolean         continueFlag;
    private View passwordLine;
    private ImageView       areaCheckIcon; //区域右边的图标
    private TextView        areaText; //地区区号
    private WheelView       areaWheel; //地区选择器
    private LinearLayout wheelLayout;
    private View            rootView;
    /**
     * Pending wheel pick. It is set by endSelect, reset to true whenever the wheel opens, and
     * copied into isChinaMainland only when OK is pressed.
     */
    private boolean         chinaSelected = true;
    /**
     * The bind POST target. It is called only after the SMS code has been verified.
     */
    private final String    updatePhoneUrl = ApiConfig.BASE_URL + "api/member/update_phone";;
    /**
     * The phone-existence check. Both the get-code flow and the bind flow call it before touching
     * AVSMS.
     */
    private final String    checkPhoneUrl = ApiConfig.BASE_URL + "api/member/phone_check/";
    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private ValueAnimator   countdownAnimator;


    @Override
    protected void initData() {
        // With no extra in the intent this is true. onDestroy only reads it back through the
        // posted LoggedInEvent.
        continueFlag = getIntent().getBooleanExtra("continueFlag", true); //默认是true
    }


    @Override
    protected View createContentView() {
        // Kept in a field because showWheel needs its window token to hide the soft keyboard.
        rootView = UiUtils.inflate(R.layout.activity_bind_phone);
        return rootView;
    }


    @Override
    protected void initView() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = ((EditText) findViewById(R.id.et_yzm));
        passwordInput = ((EditText) findViewById(R.id.et_pwd));
        bindButton = ((TextView) findViewById(R.id.tv_bind));
        getCodeButton = ((TextView) findViewById(R.id.tv_get_yzm));
        backButton = ((ImageView) findViewById(R.id.backButton));
        passwordLine = findViewById(R.id.line_pwd);

        areaCheckIcon = (ImageView) findViewById(R.id.iv_check_area);
        areaText = (TextView) findViewById(R.id.tv_area);
        areaWheel = (WheelView) findViewById(R.id.wheel);
        ArrayList<String> areaData = new ArrayList<>();
        areaData.add("中国大陆（+86）");
        areaData.add("香港（+852）");
        areaWheel.setData(areaData);
        // Updates only the pending pick and the label. Nothing is committed until OK is pressed.
        areaWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, final String text) {
                // The label change is posted with runOnUiThread, so the TextView is touched on the
                // main thread whichever thread calls endSelect.
                BindPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Matches the exact first entry. Any other text, which here can only be
                        // the Hong Kong entry, selects +852.
                        if (text.equals("中国大陆（+86）")) {
                            areaText.setText("+86");
                            chinaSelected = true;
                        } else {
                            areaText.setText("+852");
                            chinaSelected = false;
                        }
                    }
                });
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        // Starts the wheel on the mainland entry, matching the initial true values of both region
        // flags.
        areaWheel.setDefault(0);
        wheelLayout = (LinearLayout) findViewById(R.id.rl_wheel);
        // Tapping the backdrop behaves like the close button: it discards the pending pick and
        // restores the label from the confirmed region. For example, if +86 is confirmed and the
        // user scrolls to Hong Kong, the label shows +852, and tapping outside switches it back to
        // +86.
        findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWheel();
                if (isChinaMainland)
                    areaText.setText("+86");
                else
                    areaText.setText("+852");
            }
        });

        //隐藏地区选择器
        hideWheel();
        //地区选择器关闭按钮
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWheel();
                if (isChinaMainland)
                    areaText.setText("+86");
                else
                    areaText.setText("+852");
            }
        });
        //地区选择器确定按钮
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the pending pick. This is the only place isChinaMainland changes.
                hideWheel();
                if (chinaSelected)
                    areaText.setText("+86");
                else
                    areaText.setText("+852");
                isChinaMainland = chinaSelected;
            }
        });
        //选下拉框
        findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening always resets the wheel to the mainland entry and the pending pick to
                // true, whatever region is currently confirmed.
                showWheel();
                areaWheel.setDefault(0);
                chinaSelected = true;
            }
        });

        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils.translate("绑定手机号"));
        ((TextView) findViewById(R.id.tv_get_yzm)).setText(UiUtils.translate("获取验证码"));
        ((TextView) findViewById(R.id.tv_bind)).setText(UiUtils.translate("绑定"));
        ((EditText) findViewById(R.id.et_phone)).setHint(UiUtils.translate("手机号"));
        ((EditText) findViewById(R.id.et_yzm)).setHint(UiUtils.translate("验证码"));
        ((EditText) findViewById(R.id.et_pwd)).setHint(UiUtils.translate("密码"));
        // The password field is shown only when is_password_none is "1". bindPhone uses the same
        // test to decide whether a password is required.
        if (UserManager.getUserInfo().is_password_none.equals("1")) {
            passwordInput.setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
        } else {
            passwordInput.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
        }
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shake animation is loaded lazily once and shared with bindPhone.
                if (shakeAnimation == null)
                    shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                // Only digits are checked here, with no length or region rule.
                if (!isPhoneNumberValid(phoneInput)) { //手机号码不对
                    UiUtils.showToast("请输入正确的手机号码");
                    phoneInput.startAnimation(shakeAnimation);
                } else {
                    final String url = checkPhoneUrl;
                    // Sends the trimmed number without a prefix. A response with success 1 and
                    // exist 0 means the number is free.
                    HttpClient.get(url, RequestParams.phoneCheck(phoneInput.getText().toString().trim()), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void saveJson(String backInfo) {

                        }

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                RegistCheckBean bean = (RegistCheckBean) result;
                                if (1 == bean.success) {
                                    if (bean.result.exist == 0) {//说明该手机号码能够使用
                                        // The prefix comes from the confirmed region, so
                                        // "13800000000" with mainland confirmed becomes
                                        // "+8613800000000".
                                        final String phoneNumber = isChinaMainland ? "+86" + phoneInput.getText().toString().trim() : "+852" + phoneInput.getText().toString().trim();
                                        AVSMSOption option = new AVSMSOption();  // 初始化短信选项
                                        option.setTtl(10);        // 设置短信过期时间
                                        //设置短信模板
                                        option.setTemplateName("YT新媒体普通版验证码");
                                        //不带模板变量
                                        AVSMS.requestSMSCodeInBackground(phoneNumber, option, new RequestMobileCodeCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                if (e == null) {
                                                    UiUtils.showToast("发送验证码成功");
                                                    // Stays disabled until the countdown listener
                                                    // re-enables it, which stops repeated code requests
                                                    // during the countdown.
                                                    getCodeButton.setEnabled(false);
                                                    // Counts linearly from 60 to 0 over 60000 ms, about
                                                    // one step per second. Every update rewrites the
                                                    // label with the remaining seconds, so at 30 seconds
                                                    // elapsed it shows 30 followed by the resend text.
                                                    // Once the value is 1 or less, the label resets and
                                                    // the button is enabled again, roughly a second
                                                    // before the animation ends.
                                                    ValueAnimator animator = ValueAnimator.ofInt(60, 0).setDuration(60000);
                                                    animator.setInterpolator(new LinearInterpolator());
                                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            int d = (int) animation.getAnimatedValue();
                                                            getCodeButton.setText(UiUtils.translate(d + "秒后重发"));
                                                            if (d <= 1) {
                                                                getCodeButton.setText(UiUtils.translate("重新获取验证码"));
                                                                getCodeButton.setEnabled(true);
                                                            }
                                                        }
                                                    });
                                                    animator.start();
                                                    countdownAnimator = animator;
                                                } else {
                                                    try {
                                                        // The SDK error message is parsed as JSON, and its
                                                        // "error" field is appended to the toast. If parsing
                                                        // fails, the generic failure toast is shown instead.
                                                        JSONObject object = new JSONObject(e.getMessage().toString());
                                                        String errorInfo = object.getString("error");
                                                        UiUtils.showToast("发送验证码失败：" + errorInfo);
                                                    } catch (JSONException el) {
                                                        UiUtils.showToast("发送验证码失败");
                                                    }
                                                }
                                            }
                                        });

                                    } else {
                                        UiUtils.showToast("该手机号码已存在");
                                    }
                                } else {
                                    // On a server-side failure, the server's error_message is
                                    // shown, falling back to a fixed text when it is empty.
                                    UiUtils.showToast(TextUtils.isEmpty(bean.error_message) ? "手机号码校验异常" : bean.error_message);
                                }
                            } catch (Exception e) {
                                // Any exception while handling the result, such as a failed cast
                                // or a missing result object, ends in this generic toast.
                                UiUtils.showToast("手机号码异常，获取信息错误");
                            }
                        }

                        @Override
                        public void onError(String data) {
                            UiUtils.showToast("连接异常，注册失败");
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the update listener stops writing to the button once
        // the activity is finishing.
        if (countdownAnimator != null)
            countdownAnimator.cancel();
        super.onDestroy();
        //如果已经登录了，通知更新登录信息
        if (UserManager.isLoggedIn()) {
            //发送用户信息状态广播
            Intent intent = new Intent("USER_INFO_STATE");
            UiUtils.getContext().sendBroadcast(intent);
            //发布携带 continueFlag 的事件
            EventBus.getDefault().post(new LoggedInEvent() {
                @Override
                public boolean continueAfterLogin() {
                    return continueFlag;
                }
            });
        }
    }

    /**
     * Returns true only when the trimmed text is non-empty and all ASCII digits. The pattern alone
     * would accept an empty string, so the emptiness test comes first. For example, " 138" passes
     * after trimming, while "138 0000" fails on the inner space.
     */
    private boolean isPhoneNumberValid(TextView view) {
        if (TextUtils.isEmpty(view.getText().toString().trim())) {
            return false;
        } else {
            String phoneNumber = view.getText().toString().trim();
            if (Pattern.compile("[0-9]*").matcher(phoneNumber).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }
    //绑定手机号码
    private void bindPhone() {
        if (shakeAnimation == null)
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        // Trimmed once and reused. The existence check and the bind POST send it without a prefix,
        // and SMS verification adds the region prefix.
        final String phone = phoneInput.getText().toString().trim();
        final int type = 7;
        // Checks run in the order code, phone, then password. Only the first failing field gets
        // the toast and the shake.
        if (!isCodeValid(codeInput)) {
            UiUtils.showToast("请输入正确的验证码");
            codeInput.startAnimation(shakeAnimation); //抖动动画
        } else if (!isPhoneNumberValid(phoneInput)) { //手机号码不对
            UiUtils.showToast("请输入正确的手机号");
            phoneInput.startAnimation(shakeAnimation);
        } else if (UserManager.getUserInfo().is_password_none.equals("1") && !isPasswordValid(passwordInput)) { //需要填写密码
            UiUtils.showToast(UiUtils.getString(R.string.pwdErrorTip));
            passwordInput.startAnimation(shakeAnimation);
        } else {
            //这里做手机号码绑定业务
            final String url = checkPhoneUrl;
            // The existence check is repeated at bind time, separate from any check made when the
            // code was requested.
            HttpClient.get(url, RequestParams.phoneCheck(phone), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                @Override
                public void saveJson(String backInfo) {

                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        RegistCheckBean bean = (RegistCheckBean) result;
                        if (1 == bean.success) {
                            if (bean.result.exist == 0) {//说明该手机号码能够使用
                                final String phoneNumber = isChinaMainland ? "+86" + phone : "+852" + phone;
                                // The code is verified against the prefixed number, so changing
                                // the confirmed region after requesting a code verifies against a
                                // different number.
                                AVSMS.verifySMSCodeInBackground(codeInput.getText().toString().trim(), phoneNumber, new AVMobilePhoneVerifyCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            //验证通过，执行绑定业务
                                            HttpClient.post(updatePhoneUrl, RequestParams.bindPhone(phone, codeInput.getText().toString().trim(), passwordInput.getText().toString().trim(), type), new UserInfoParser(), new HttpClient.ResponseCallback() {
                                                // Left empty: the bind outcome is decided in
                                                // saveJson from the raw response, not from the
                                                // parsed result.
                                                @Override
                                                public void onSuccess(Object result) {

                                                }

                                                @Override
                                                public void onError(String data) {
                                                    UiUtils.showToast("绑定失败");
                                                }

                                                @Override
                                                public void saveJson(String backInfo) {
                                                    try {
                                                        JSONObject object = new JSONObject(backInfo);
                                                        // On success 1, the cached user's PHONE is updated,
                                                        // RESULT_OK is set and the activity finishes, which
                                                        // leads to onDestroy's broadcast and event. Any
                                                        // other value shows the server's error_message, or
                                                        // "bind failed" if that field is missing.
                                                        if (object.getInt("success") == 1) {
                                                            //绑定成功
                                                            UiUtils.showToast("绑定成功");
                                                            UserManager.getUserInfo().PHONE = phone;
                                                            setResult(RESULT_OK);
                                                            finish();
                                                        } else {
                                                            try {
                                                                String errorMsg = object.getString("error_message");
                                                                UiUtils.showToast(errorMsg);
                                                            } catch (Exception e) {
                                                                UiUtils.showToast("绑定失败");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        UiUtils.showToast("绑定失败");
                                                    }
                                                }
                                            });
                                        } else {
                                            UiUtils.showToast("验证码错误");
                                        }
                                    }
                                });
                            } else {
                                UiUtils.showToast("该手机号码已存在");
                            }
                        } else {
                            UiUtils.showToast(TextUtils.isEmpty(bean.error_message) ? "手机号码校验异常" : bean.error_message);
                        }
                    } catch (Exception e) {
                        UiUtils.showToast("手机号码异常，获取信息错误");
                    }
                }

                @Override
                public void onError(String data) {
                    UiUtils.showToast("连接异常，注册失败");
                }
            });

        }
    }

    /**
     * Requires 6 to 16 word characters (letters, digits or underscore) after trimming. For
     * example, "abc123" passes, "abc12" is too short and "pass word1" fails on the space.
     */
    private boolean isPasswordValid(TextView view) {
        String passwd = view.getText().toString().trim();
        if (TextUtils.isEmpty(passwd))
            return false;
        String pattern = "\\w{6,16}";
        if (passwd.matches(pattern))
            return true;
        return false;
    }

    /**
     * Requires exactly six digits after trimming. For example, "12345" fails the length check and
     * "12a456" fails the digit pattern.
     */
    private boolean isCodeValid(TextView view) {
        if (TextUtils.isEmpty(view.getText().toString().trim())) {
            return false;
        } else {
            String code = view.getText().toString().trim();
            if (code.length() != 6) //长度不对
                return false;

            if (Pattern.compile("[0-9]*").matcher(code).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 显示地区选择器
     */
    private void showWheel() {
        // Shows the picker, switches the arrow icon to its close state and hides the soft keyboard
        // so it does not cover the wheel.
        wheelLayout.setVisibility(View.VISIBLE);
        areaCheckIcon.setImageResource(R.drawable.login_close);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(),0);
    }

    /**
     * 隐藏地区选择器
     */
    private void hideWheel() {
        // Reverses showWheel's visibility and icon change. The keyboard is left as it is.
        wheelLayout.setVisibility(View.GONE);
        areaCheckIcon.setImageResource(R.drawable.login_open);
    }
}
