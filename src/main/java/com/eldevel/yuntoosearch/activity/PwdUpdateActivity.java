/*
 * Lets the user change the password from three inputs: current, new and confirmation. Tapping save
 * trims each value, then checks the three in order. It stops at the first failure with a toast and
 * a shake of the failing field. Only when all three pass and the new value equals the confirmation
 * is a POST sent to the password endpoint. The "success" field of the reply then decides which
 * toast follows.
 */
package com.eldevel.yuntoosearch.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdUpdateActivity extends BaseActivity {

    private TextView saveButton;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText rePwdInput;
    /**
     * Loaded lazily on the first validation failure and then shared by every field that shakes.
     */
    private Animation shakeAnimation;
    /**
     * Endpoint for the change request, formed by appending the path to ApiConfig.BASE_URL.
     */
    private final String passwordApiUrl = ApiConfig.BASE_URL + "api/setting/password/";

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_pwdupdate);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils.toDisplayText("变更密码"));
        ((TextView) findViewById(R.id.saveButton)).setText(UiUtils.toDisplayText("保存"));

        ((EditText) findViewById(R.id.oldPwd)).setHint(UiUtils.toDisplayText("原密码"));
        ((EditText) findViewById(R.id.newPwd)).setHint(UiUtils.toDisplayText("新密码"));
        ((EditText) findViewById(R.id.rePwd)).setHint(UiUtils.toDisplayText("确认密码"));
        // The back arrow closes the page without sending anything.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (TextView) findViewById(R.id.saveButton);
        oldPwdInput = (EditText) findViewById(R.id.oldPwd);
        newPwdInput = (EditText) findViewById(R.id.newPwd);
        rePwdInput = (EditText) findViewById(R.id.rePwd);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops spaces around each password before both validation and sending.
                String oldPwd = oldPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String rePwd = rePwdInput.getText().toString().trim();

                // The same toast is used for every rule isValidPassword applies, so a 17-character
                // entry also gets it.
                if (!isValidPassword(oldPwd)) {
                    UiUtils.showToast("密码至少6位");
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                    }
                    oldPwdInput.startAnimation(shakeAnimation);
                    return;
                }
                if (!isValidPassword(newPwd)) {
                    UiUtils.showToast("密码至少6位");
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                    }
                    newPwdInput.startAnimation(shakeAnimation);
                    return;
                }
                if (!isValidPassword(rePwd)) {
                    UiUtils.showToast("密码至少6位");
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                    }
                    rePwdInput.startAnimation(shakeAnimation);
                    return;
                }
                // On a mismatch the new and confirmation fields both shake, each starting the one
                // shared animation.
                if (!TextUtils.equals(newPwd, rePwd)) {
                    UiUtils.showToast("两次密码不一致");
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                    }
                    newPwdInput.startAnimation(shakeAnimation);
                    rePwdInput.startAnimation(shakeAnimation);
                    return;
                }
                // No parser is passed and onSuccess is empty, so the outcome is handled only in
                // saveJson from the raw reply text.
                HttpClient.post(passwordApiUrl, RequestParams.buildPasswordParams(oldPwd, newPwd, rePwd), null, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onError(String ex) {
                        // Transport failures are only logged; the user gets no toast on this path.
                        Logger.error(ex);
                    }

                    @Override
                    public void saveJson(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Any value other than 1, a missing "success" key, or text that is not
                            // JSON ends with the error toast. The page stays open in every case,
                            // success included.
                            if (jsonObject.getInt("success") == 1) {
                                UiUtils.showToast("修改成功");
                            } else {
                                UiUtils.showToast("修改异常");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UiUtils.showToast("修改异常");
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires 6 to 16 word characters (ASCII letters, digits, underscore): "abc123" passes, while
     * "abc12" and "abc 123" fail.
     */
    private boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password) && password.matches("\\w{6,16}");
    }
}
