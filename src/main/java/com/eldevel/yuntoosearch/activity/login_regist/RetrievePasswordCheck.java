/*
 * Lets a user who forgot a password request a verification code for an email address or a phone
 * number, check that code, and then move on to RetrievePassword. The check button validates the
 * input. For an email it posts the address to the server; for a phone number it asks AVSMS to text
 * a code to the number with the committed area code in front. On success it runs a countdown that
 * keeps the button disabled. The finish button checks the code against the server for email, or
 * first with AVSMS and then with the server for phone, and passes the address or number on as an
 * intent extra. The area code wheel keeps a pending choice that becomes the committed one only
 * when OK is pressed.
 */
package com.eldevel.yuntoosearch.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.WheelView;
import com.eldevel.yuntoosearch.view.YT_EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页
 * 点击获取验证码之后判断输入值的有效性，
 * 邮箱和手机用不同地址校验验证码
 * 跳转到重设密码页面
 */

public class RetrievePasswordCheck extends BaseActivity {
    private ImageView backButton;
    private YT_EditText emailEdit;
    private YT_EditText checkCodeEdit;
    private TextView checkButton;
    private TextView finishButton;
    /**
     * Loaded lazily by whichever of the check or finish clicks comes first, then reused for every
     * later shake.
     */
    private Animation shakeAnimation;
    /**
     * Email countdown, created on the first successful email send and restarted on each later one.
     */
    private ValueAnimator countdownAnimator;
    /**
     * Holds the most recent SMS countdown, so onDestroy can cancel it; each successful SMS send
     * builds a fresh animator and replaces this reference.
     */
    private ValueAnimator smsCountdownAnimator;
    private final String memberEmailUrl = ApiConfig.BASE_URL + "api/member/email/";
    /**
     * Server endpoint that emails a code to the address given by RequestParams.emailParams.
     */
    private final String postEmailUrl = ApiConfig.BASE_URL + "api/setting/post_email/";
    /**
     * Server endpoint that checks an emailed code against the address.
     */
    private final String checkCodeUrl = ApiConfig.BASE_URL + "api/setting/check_code/";
    /**
     * Server endpoint called only after AVSMS has already accepted the SMS code.
     */
    private final String checkPhoneCodeUrl = ApiConfig.BASE_URL + "api/setting/check_phone_code/";
    private final String verifyCodeUrl = ApiConfig.BASE_URL+"api/verify_code";
    @Override
    protected void initData() {
    }
    /**
     * Kept so showAreaWheel can take its window token to close the soft keyboard.
     */
    private View contentView;
    @Override
    protected View createContentView() {
        contentView = UiUtils.inflate(R.layout.activity_retrievepwd_check);
        return contentView;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.backButton);
        bindClick(backButton);
        emailEdit = (YT_EditText) findViewById(R.id.loginEmail);
        checkCodeEdit = (YT_EditText) findViewById(R.id.loginCheck);
        checkButton = (TextView) findViewById(R.id.checkButton);
        bindClick(checkButton);
        finishButton = (TextView) findViewById(R.id.finishButton);
        bindClick(finishButton);
        ((TextView)findViewById(R.id.tv_1)).setText(UiUtils.localize("找回密码"));
        ((TextView)findViewById(R.id.checkButton)).setText(UiUtils.localize("获取验证码"));
        ((TextView)findViewById(R.id.finishButton)).setText(UiUtils.localize("确定"));
        ((EditText)findViewById(R.id.loginEmail)).setHint(UiUtils.localize("请输入注册手机/邮箱"));
        ((EditText)findViewById(R.id.loginCheck)).setHint(UiUtils.localize("验证码"));

        // Wires up the area code picker: the wheel, its label, and the OK, close and outside-tap
        // handlers.
        areaArrow = (ImageView) findViewById(R.id.iv_check_area);
        areaCodeText = (TextView) findViewById(R.id.tv_area);
        wheelView= (WheelView) findViewById(R.id.wheel);
        // endSelect compares the chosen text with the first label literally, and any other text
        // maps to +852, so renaming the first entry also needs the comparison below changed.
        ArrayList<String> areas=new ArrayList<>();
        areas.add("中国大陆（+86）");
        areas.add("香港（+852）");
        wheelView.setData(areas);
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, final String text) {

                // Posts the label change to the UI thread, so views are only touched there
                // whichever thread reports the selection.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label shows the wheel's choice at once, but only pendingMainland
                        // changes here; mainlandSelected stays as it was until OK is pressed.
                        if (text.equals("中国大陆（+86）")){
                            areaCodeText.setText(("+86"));
                            pendingMainland =true;
                        }else{
                            areaCodeText.setText(("+852"));
                            pendingMainland =false;
                        }
                    }
                });

            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        wheelView.setDefault(0);
        wheelLayout = (LinearLayout) findViewById(R.id.rl_wheel);
        // A tap outside the wheel closes it and puts back the label for the committed area,
        // dropping whatever the wheel had shown.
        findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAreaWheel();
                if (mainlandSelected){
                    areaCodeText.setText(("+86"));
                }else{
                    areaCodeText.setText(("+852"));
                }
            }
        });
        // The picker starts hidden, with the arrow in its closed state.
        hideAreaWheel();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAreaWheel();
                if (mainlandSelected){
                    areaCodeText.setText(("+86"));
                }else{
                    areaCodeText.setText(("+852"));
                }
            }
        });
        // OK is the only path that copies the pending choice into mainlandSelected, which the SMS
        // send and verify steps read.
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAreaWheel();
                if (pendingMainland){
                    areaCodeText.setText(("+86"));
                }else{
                    areaCodeText.setText(("+852"));
                }
                mainlandSelected =pendingMainland;
            }
        });
        // Each opening resets the wheel and pendingMainland to mainland, even when +852 is
        // committed, so pressing OK without moving the wheel commits +86.
        findViewById(R.id.ll_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaWheel();
                wheelView.setDefault(0);
                pendingMainland =true;
            }
        });
    }
    /**
     * Committed area: true means +86, false means +852. It decides the prefix used for both
     * sending and verifying SMS codes.
     */
    private boolean mainlandSelected =true;
    /**
     * The wheel's current, not yet confirmed, area. It is set by endSelect and reset when the
     * picker opens.
     */
    private boolean pendingMainland =true;
    private ImageView areaArrow;
    private TextView areaCodeText;
    private WheelView wheelView;

    private LinearLayout wheelLayout;
    /**
     * Shows the picker, flips the arrow icon and closes the soft keyboard so the keyboard does not
     * cover the wheel.
     */
    private void showAreaWheel(){
        wheelLayout.setVisibility(View.VISIBLE);
        areaArrow.setImageResource(R.drawable.login_close);
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(),0);
    }
    private void hideAreaWheel(){
        wheelLayout.setVisibility(View.GONE);
        areaArrow.setImageResource(R.drawable.login_open);
    }
    /**
     * One listener shape for all bound views, dispatching on the view id; only the back, check and
     * finish buttons are bound.
     */
    private void bindClick(View v) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        // Closes this screen and opens LoginByEmailActivity in its place.
                        UiUtils.startActivity(LoginByEmailActivity.class,new Intent());

                        break;
                    case R.id.checkButton:
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                        }
                        // Sending a code: validate the input, then pick the email or SMS path from
                        // the text's format.
                        final String emailOrPhoneStr = emailEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(emailOrPhoneStr)) {
                            UiUtils.showToast("请输入邮箱或手机号");
                            emailEdit.startAnimation(shakeAnimation);

                        } else {
                            if (!isEmailValid(emailEdit) && !isPhoneValid(emailEdit)) {
                                UiUtils.showToast("请输入正确的邮箱或手机号");
                                emailEdit.startAnimation(shakeAnimation);
                            } else {
                                // Email is tested first. A digits-only string cannot match the
                                // email pattern, and an address holds non-digits, so at most one
                                // branch runs.
                                if (isEmailValid(emailEdit)) {
                                    // onSuccess does nothing; the result is read from the raw body
                                    // handed to saveJson.
                                    HttpClient.sendRequest(postEmailUrl, RequestParams.emailParams(emailOrPhoneStr), new HttpClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object result) {

                                        }

                                        @Override
                                        public void onError(String msg) {
                                            UiUtils.showToast(UiUtils.getString(R.string.requestError));
                                        }

                                        @Override
                                        public void saveJson(String result) {
                                            try {

                                                JSONObject object = new JSONObject(result);
                                                // "success" is read as a string, so a numeric 1 also
                                                // compares equal to "1". A missing key throws
                                                // JSONException and ends in the failure toast below.
                                                if (TextUtils.equals("1", object.getString("success"))) {
                                                    UiUtils.showToast("已经把验证码发送到你的邮箱");
                                                    checkButton.setEnabled(false);
                                                    if (countdownAnimator==null){
                                                        // 59 to 0 over 60000 ms with a linear interpolator
                                                        // gives about one step per second. At 30 s the
                                                        // fraction is 0.5, so 59 + 0.5 * (0 - 59) = 29.5,
                                                        // truncated to 29.
                                                        countdownAnimator=ValueAnimator.ofInt(59, 0).setDuration(60 * 1000);
                                                        countdownAnimator.setInterpolator(new LinearInterpolator());
                                                    }
                                                    // A new listener is added on every successful send,
                                                    // after those of earlier sends are removed, so only
                                                    // this send's listener is attached. It also removes
                                                    // itself when the value reaches 0.
                                                    countdownAnimator.removeAllUpdateListeners();
                                                    countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {

                                                            int v = (int) animation.getAnimatedValue();
                                                            checkButton.setText(UiUtils.localize(v + "秒后重发"));
                                                            // The button stays disabled until the value reaches
                                                            // 0.
                                                            if (v == 0) {
                                                                countdownAnimator.removeUpdateListener(this);
                                                                checkButton.setEnabled(true);
                                                                checkButton.setText(UiUtils.localize("重新发送"));
                                                            }

                                                        }
                                                    });

                                                    countdownAnimator.start();
                                                } else {
                                                    // Any reply whose success is not "1" is reported as
                                                    // an unregistered email.
                                                    UiUtils.showToast("该邮箱未注册");
                                                }
                                            } catch (Exception e) {
                                                UiUtils.showToast("发送验证码失败");
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                } else if (isPhoneValid(emailEdit)) {
                                    // Prefixes the committed area code, not the pending one. For
                                    // example, "13800000000" with mainland committed becomes
                                    // "+8613800000000".
                                    final String s;
                                    if (mainlandSelected) {
                                        s = "+86" + emailEdit.getText().toString().trim();
                                    } else {
                                        s = "+852" + emailEdit.getText().toString().trim();
                                    }
                                    AVSMSOption option=new AVSMSOption();
                                    // Sets a TTL of 10 on the code and names the SMS template
                                    // AVSMS should use.
                                    option.setTtl(10);
                                    option.setTemplateName("YT新媒体普通版验证码");
                                    AVSMS.requestSMSCodeInBackground(s,option, new RequestMobileCodeCallback() {
                                        @Override
                                        public void done(AVException e) {

                                            if (e == null) {
                                                UiUtils.showToast("发送验证码成功");
                                                checkButton.setEnabled(false);
                                                // Counts 60 to 0 over 60 s. The value is (int)(60 -
                                                // 60 * fraction), so it falls to 1 or less once the
                                                // fraction reaches 59/60, and the button is
                                                // re-enabled in the last second.
                                                ValueAnimator animator = ValueAnimator.ofInt(60, 0).setDuration(60000);
                                                animator.setInterpolator(new LinearInterpolator());
                                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        int v = (int) animation.getAnimatedValue();
                                                        checkButton.setText(UiUtils.localize(v + "秒后重发"));
                                                        if (v <= 1) {
                                                            checkButton.setText(UiUtils.localize("重新获取验证码"));
                                                            checkButton.setEnabled(true);
                                                        }
                                                    }
                                                });
                                                animator.start();
                                                smsCountdownAnimator = animator;
                                            } else {
                                                try {
                                                    // The AVException message is parsed as JSON to show
                                                    // its "error" field. A message that is not JSON
                                                    // falls back to the plain failure toast.
                                                    JSONObject object=new JSONObject(e.getMessage().toString());
                                                    UiUtils.showToast("发送验证码失败："+object.getString("error"));
                                                } catch (JSONException e1) {
                                                    UiUtils.showToast("发送验证码失败");
                                                }
                                            }
                                        }
                                    });
                                }

                            }
                        }
                        break;
                    case R.id.finishButton:
                        // Covers validation and starting the requests. Exceptions inside the
                        // asynchronous callbacks are caught by their own try blocks instead.
                        try {
                            if (shakeAnimation == null) {
                                shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                            }
                            final String email = emailEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(email)) {
                                UiUtils.showToast("请输入注册邮箱");
                                emailEdit.startAnimation(shakeAnimation);
                            } else {
                                if (!isEmailValid(emailEdit) && !isPhoneValid(emailEdit)) {
                                    UiUtils.showToast(UiUtils.getString(R.string.emailErrorTip));
                                    emailEdit.startAnimation(shakeAnimation);
                                } else {
                                    // The code is only checked for being non-empty here; its
                                    // format is left to the server or to AVSMS.
                                    final String code = checkCodeEdit.getText().toString().trim();
                                    if (TextUtils.isEmpty(code)) {
                                        UiUtils.showToast("请输入正确的验证码");
                                        checkCodeEdit.startAnimation(shakeAnimation);
                                    } else {
                                        if (isEmailValid(emailEdit)) {
                                            // On success, opens RetrievePassword with the address
                                            // under "email" and finishes this screen, so Back does
                                            // not return to it.
                                            HttpClient.sendRequestWithContext(checkCodeUrl, RetrievePasswordCheck.this, RequestParams.emailCodeParams(email, code), null, new HttpClient.ResponseCallback() {
                                                @Override
                                                public void onSuccess(Object result) {

                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    UiUtils.showToast(UiUtils.getString(R.string.requestError));
                                                }

                                                @Override
                                                public void saveJson(String result) {

                                                    try {
                                                        JSONObject object = new JSONObject(result);
                                                        if (TextUtils.equals("1", object.getString("success"))) {
                                                            Intent i = new Intent(RetrievePasswordCheck.this, RetrievePassword.class);
                                                            i.putExtra("email", email);
                                                            RetrievePasswordCheck.this.startActivity(i);
                                                            finish();
                                                        } else {
                                                            UiUtils.showToast(UiUtils.getString(R.string.checkCodeErrorTip));
                                                        }
                                                    } catch (Exception e) {
                                                        UiUtils.showToast("校验失败");
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                        } else if (isPhoneValid(emailEdit)) {
                                            // The prefix must match the one used when the code was
                                            // requested. Changing the committed area between the
                                            // send and this check makes AVSMS verify a different
                                            // number.
                                            String s;
                                            if (mainlandSelected){
                                                s="+86"+email;
                                            }else{
                                                s="+852"+email;
                                            }
                                            // The code comes first and the full international
                                            // number second.
                                            AVSMS.verifySMSCodeInBackground(code, s, new AVMobilePhoneVerifyCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if (e == null) {
                                                        // The server check then gets the number without a
                                                        // prefix, the code and the fixed value 3. On success
                                                        // the number goes to RetrievePassword under "phone"
                                                        // rather than "email".
                                                        HttpClient.sendRequestWithContext(checkPhoneCodeUrl, RetrievePasswordCheck.this, RequestParams.phoneCodeParams(email, code, 3), null, new HttpClient.ResponseCallback() {
                                                            @Override
                                                            public void onSuccess(Object result) {

                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                UiUtils.showToast(UiUtils.getString(R.string.requestError));
                                                            }

                                                            @Override
                                                            public void saveJson(String result) {

                                                                try {
                                                                    JSONObject object = new JSONObject(result);
                                                                    if (TextUtils.equals("1", object.getString("success"))) {
                                                                        Intent i = new Intent(RetrievePasswordCheck.this, RetrievePassword.class);
                                                                        i.putExtra("phone", email);
                                                                        RetrievePasswordCheck.this.startActivity(i);
                                                                        finish();
                                                                    } else {
                                                                        UiUtils.showToast(UiUtils.getString(R.string.checkCodeErrorTip));
                                                                    }
                                                                } catch (Exception e) {
                                                                    UiUtils.showToast("校验失败");
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Any AVException from verification is shown as a
                                                        // wrong code, whatever caused it.
                                                        UiUtils.showToast("验证码错误");
                                                    }

                                                }
                                            });
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("校验失败");
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 是否为邮箱
     *
     * @return 是：true
     */
    private boolean isEmailValid(TextView textView) {
        // Trims the text and requires a whole match of Patterns.EMAIL_ADDRESS; empty text returns
        // false before matching.
        String emailTips = textView.getText().toString().trim();
        if (TextUtils.isEmpty(emailTips)) {
            return false;
        } else {
            emailTips = textView.getText().toString().trim();

            if (Patterns.EMAIL_ADDRESS.matcher(emailTips).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * 是否为手机号码
     *
     * @return 是：true
     */
    private boolean isPhoneValid(TextView textView) {
        // Accepts any non-empty trimmed string made only of digits, with no length limit. "1"
        // passes, while "+86138..." or "138 0000" fail because of the plus sign or the inner
        // space.
        if (TextUtils.isEmpty(textView.getText().toString().trim())) {
            return false;
        } else {
            String phoneString = textView.getText().toString().trim();
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(phoneString);
            return m.matches();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdowns so their update listeners stop writing to checkButton once the
        // activity is destroyed.
        if (countdownAnimator != null)
            countdownAnimator.cancel();
        if (smsCountdownAnimator != null)
            smsCountdownAnimator.cancel();
        super.onDestroy();
    }
}
