/*
 * Lets the user edit and save an email address, starting from the value in the cached user info.
 * The save button checks the input locally, then chains two requests. A non-empty value that
 * passes isValidEmail is posted to emailUrl and parsed into a RegistCheckBean. Only when success
 * is 1 and result.exist is 0 is the new address posted to updateEmailUrl. That reply is read as
 * raw JSON in saveJson; a "success" of "1" writes the email into the cached user info, sets result
 * code 998 and closes the screen. The back and save buttons share one listener type that branches
 * on the view id.
 */
package com.eldevel.yuntoosearch.activity;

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
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import org.json.JSONObject;

/**
 * 三方登录时，验证或者编辑邮箱页
 */
public class OtherLoginEmail extends BaseActivity {
    /**
     * 邮箱校验接口
     */
    private static final String emailUrl = ApiConfig.baseUrl + "api/member/email/";
    /**
     * 邮箱更新接口
     */
    private static final String updateEmailUrl = ApiConfig.baseUrl + "api/member/update_email/";
    private EditText emailEditText;
    /**
     * Loaded on the first failed input and reused for every later shake.
     */
    private Animation shakeAnimation;
    private TextView saveButton;
    private ImageView backButton;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_3email);
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.backButton);
        // Both buttons get the same listener, which tells them apart by view id.
        setClickListeners(backButton);
        saveButton = (TextView) findViewById(R.id.saveButton);
        setClickListeners(saveButton);
        emailEditText = (EditText) findViewById(R.id.updateEmailEditText);
        try {
            // If reading the cached user info fails, the field keeps its inflated content and the
            // error is only logged.
            emailEditText.setText(UiUtils.decodeText(UserManager.getUserInfo().EMAIL));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                    case R.id.saveButton:
                        // Trimmed, so text made only of spaces counts as empty and no surrounding
                        // spaces are sent.
                        final String email = emailEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(email)) {
                            UiUtils.showToast("邮箱为空");
                            // The animation is loaded lazily and shared with the format-error
                            // branch below.
                            if (null == shakeAnimation) {
                                shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                            }
                            emailEditText.startAnimation(shakeAnimation);
                            return;
                        }
                        // Re-reads and trims the field itself, so it tests the same text as email.
                        if (!isValidEmail(emailEditText)) {
                            UiUtils.showToast("邮箱格式错误");
                            if (null == shakeAnimation) {
                                shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                            }
                            emailEditText.startAnimation(shakeAnimation);
                            return;
                        }
                        // The existence check. Its reply is handled in onSuccess as the bean built
                        // by RegistCheckBeanParser.
                        HttpClient.post(emailUrl, RequestParams.build(email), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                            @Override
                            public void saveJson(String result) {

                            }

                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    // A reply of another type, or a null result, throws here and
                                    // falls to the generic check-error message below.
                                    RegistCheckBean checkResult = (RegistCheckBean) result;
                                    if (1 == checkResult.success) {
                                        int exist = checkResult.result.exist;
                                        // The update request is sent only when exist is 0.
                                        if (0 == exist) {
                                            //修改邮箱
                                            HttpClient.postUpdate(updateEmailUrl, RequestParams.buildUpdateEmail(email), null, new HttpClient.ResponseCallback() {
                                                @Override
                                                public void saveJson(String json) {
                                                    try {
                                                        JSONObject response = new JSONObject(json);
                                                        // getString turns a numeric value into text, so a
                                                        // success of 1 or "1" both count as success.
                                                        if ("1".equals(response.getString("success"))) {
                                                            UiUtils.showToast("修改成功");
                                                            //修改缓存邮箱
                                                            UserManager.getUserInfo().EMAIL = email;
                                                            // Result code 998 is what the caller receives before
                                                            // the screen closes.
                                                            setResult(998);
                                                            finish();
                                                        } else {
                                                            // If the failure reply has no "error_message",
                                                            // getString throws, and the catch shows the generic
                                                            // failure message instead.
                                                            UiUtils.showToast("修改失败：" + response.getString("error_message"));
                                                        }
                                                    } catch (Exception e) {
                                                        UiUtils.showToast("修改失败，信息异常");
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(Object result) {

                                                }

                                                @Override
                                                public void onError(String message) {
                                                    UiUtils.showToast("连接异常，请求失败");
                                                }
                                            });
                                        } else {
                                            UiUtils.showToast("邮箱已存在");
                                        }
                                    } else {
                                        String error_message = checkResult.error_message;
                                        // Falls back to a fixed message when the server gives
                                        // none.
                                        UiUtils.showToast(TextUtils.isEmpty(error_message) ? "邮箱校验异常" : error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    UiUtils.showToast("邮箱校验异常，获取信息错误");
                                }
                            }

                            @Override
                            public void onError(String message) {
                                UiUtils.showToast("连接异常，修改失败");
                            }
                        });
                        break;
                }
            }
        });

    }

    private static boolean isValidEmail(EditText editText) {
        String text = editText.getText().toString().trim();
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
