/*
 * Lets the logged-in user attach an email address to the account. initData reads continueFlag from
 * the launching intent, and initView wires the views, translates the labels and shows the password
 * field only when the user info's is_password_none is "1". submit checks the input locally, asks
 * the server whether the address is taken, and then updates it. On success it stores the address
 * in the cached user info, sets result 998 and finishes. onDestroy, if the user is still logged
 * in, broadcasts USER_INFO_STATE and posts a LoggedInEvent that carries continueFlag.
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
import com.eldevel.yuntoosearch.bean.RegistCheckBean;
import com.eldevel.yuntoosearch.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntoosearch.event.LoggedInEvent;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 绑定邮箱，退出的时候发送一个公共广播
 */
public class BindEmailActivity extends BaseActivity{
    /**
     * The check endpoint is sent a POST, and the update endpoint below is sent a PUT.
     */
    private static final String EMAIL_CHECK_URL = ApiConfig.BASE_URL+"api/member/email/";
    private static final String UPDATE_EMAIL_URL = ApiConfig.BASE_URL+"api/member/update_email/";
    /**
     * The animation is loaded on the first submit and reused for both the email and password
     * fields.
     */
    private Animation shakeAnimation;
    private EditText emailEdit;
    private EditText pwdEdit;
    private TextView bindButton;
    private ImageView backButton;
    private View pwdLine;
    /**
     * 由启动方传入，默认为true，退出时随事件发送出去
     */
    private boolean continueFlag;
    @Override
    protected void initData() {
        // When the launcher passes no extra, the flag is true.
        continueFlag = getIntent().getBooleanExtra("continueFlag", true);
    }
    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_bind_email);
    }
    @Override
    protected void initView() {
        emailEdit = (EditText) findViewById(R.id.et_email);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        bindButton = (TextView) findViewById(R.id.tv_bind);
        backButton = (ImageView) findViewById(R.id.backButton);
        pwdLine = findViewById(R.id.line_pwd);
        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils.translate("绑定邮箱"));
        ((TextView) findViewById(R.id.tv_bind)).setText(UiUtils.translate("确定"));
        ((EditText) findViewById(R.id.et_email)).setHint(UiUtils.translate("邮箱"));
        ((EditText) findViewById(R.id.et_pwd)).setHint(UiUtils.translate("密码"));
        // 点击绑定
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // 点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // is_password_none为1时显示密码输入框和分隔线，否则隐藏
        if(UserManager.getUserInfo().is_password_none.equals("1")){
            pwdEdit.setVisibility(View.VISIBLE);
            pwdLine.setVisibility(View.VISIBLE);
        }else{
            pwdEdit.setVisibility(View.GONE);
            pwdLine.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 已登录时广播用户信息变化，并发送事件
        if(UserManager.isLoggedIn()) {
            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));
            // The anonymous event captures continueFlag, so receivers read the value that was
            // passed in at launch.
            EventBus.getDefault().post(new LoggedInEvent() {
                @Override
                public boolean continueAfterLogin() {
                    return continueFlag;
                }
            });
        }
    }
    /**
     * 校验邮箱格式
     */
    private boolean isEmailValid(TextView e) {
        String s = e.getText().toString().trim();
        if (TextUtils.isEmpty(s)||!Patterns.EMAIL_ADDRESS.matcher(s).matches())
            return false;
        else
            return true;
    }

    private void submit() {
        if(shakeAnimation == null)
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        // The address is read once here and reused by the PUT and by the user-info update, so both
        // use the same value.
        String nameStr = emailEdit.getText().toString().trim();
        if (!isEmailValid(emailEdit)){
            UiUtils.showToast("请输入正确的邮箱格式");
            emailEdit.startAnimation(shakeAnimation);
        } else if(UserManager.getUserInfo().is_password_none.equals("1") && !isPasswordValid(pwdEdit)){
            UiUtils.showToast(UiUtils.getString(R.string.pwdErrorTip));
            pwdEdit.startAnimation(shakeAnimation);
        } else {
            // Two steps: a POST checks whether the email is taken, then a PUT updates it only when
            // exist is 0. If the email exists, a toast says so and the flow stops.
            HttpClient.post(EMAIL_CHECK_URL, RequestParams.emailCheck(emailEdit.getText().toString().trim()), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result){
                    try {
                        // 获取验证信息，判断是否有效
                        RegistCheckBean bean = (RegistCheckBean) result;
                        if (1 == bean.success){
                            // 是否存在
                            if (0 == bean.result.exist){
                                // 不存在，提交邮箱
                                HttpClient.put(UPDATE_EMAIL_URL, RequestParams.updateEmail(nameStr, pwdEdit.getText().toString().trim()),null, new HttpClient.ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                    }
                                    @Override
                                    public void onError(String error){
                                        UiUtils.showToast("连接异常，请求失败");
                                    }
                                    @Override
                                    public void saveJson(String resultJson){
                                        try {
                                            JSONObject outJB = new JSONObject(resultJson);
                                            if ("1".equals(outJB.getString("success"))){
                                                UiUtils.showToast("修改成功");
                                                UserManager.getUserInfo().EMAIL = nameStr;
                                                // Result code 998 tells the caller the email
                                                // changed, and finish leads to onDestroy, which
                                                // sends the broadcast and event.
                                                setResult(998);
                                                finish();
                                            } else {
                                                // If error_message is absent, getString throws and
                                                // the catch shows the generic failure toast.
                                                UiUtils.showToast("修改失败："+outJB.getString("error_message"));
                                            }
                                        } catch (Exception e) {
                                            UiUtils.showToast("修改失败，信息异常");
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                UiUtils.showToast("邮箱已存在");
                            }
                        } else {
                            // A null or empty error_message falls back to a fixed text.
                            UiUtils.showToast(TextUtils.isEmpty(bean.error_message)?"邮箱校验异常":bean.error_message);
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                        UiUtils.showToast("邮箱校验异常，获取信息错误");
                    }
                }
                @Override
                public void onError(String error) {
                    UiUtils.showToast("连接异常，修改失败");
                }
                @Override
                public void saveJson(String resultJson){
                }
            });
        }

    }
    /**
     * 密码6～16个字符
     */
    private boolean isPasswordValid(TextView view) {
        // The whole trimmed text must be 6 to 16 letters, digits or underscores: "abc_12" passes,
        // "abc-12" fails on the dash, and "abc12" fails on its length of 5.
        String pwdStr = view.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)
                || !pwdStr.matches("\\w{6,16}")) {
            return false;
        } else {
            return true;
        }
    }
}
