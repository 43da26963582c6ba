/*
 * Finishes a third-party sign-in once an acceptable nickname is chosen. initData clears
 * titleBarVisible and reads the "otherLoginParams" map from the intent, and the nickname field is
 * prefilled from its "user_name". Saving a non-empty nickname sends it to nicknameUrl. When the
 * check succeeds with exist 0, the name replaces "user_name" in the map and otherLogin re-posts
 * the whole map to otherLoginUrl. A UserBean with success "1" resets the session state and fills
 * the cached user info from the reply. It then stores the login style and an encrypted JSON copy
 * of the user info in preferences, and the screen finishes.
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
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.RegistCheckBean;
import com.eldevel.yuntoosearch.bean.UserBean;
import com.eldevel.yuntoosearch.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntoosearch.bean.parser.UserInfoParser;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import java.util.Map;

public class OtherLoginNickname extends BaseActivity {
    /**
     * 三方登录接口
     */
    private static final String otherLoginUrl = ApiConfig.baseUrl + "api/other_login/";
    /**
     * 昵称校验接口
     */
    private static final String nicknameUrl = ApiConfig.baseUrl + "api/member/nickname/";
    private TextView saveButton;
    private EditText nicknameEditText;
    private Animation shakeAnimation;
    /**
     * Supplied by the caller. It is changed in place when a nickname is accepted and then sent
     * whole as the login request.
     */
    private Map<String, String> otherLoginParams;

    @Override
    protected void initData() {
        titleBarVisible = false;
        // An unchecked cast; the intent must carry a String-to-String map under this key.
        otherLoginParams = (Map<String, String>) getIntent().getSerializableExtra("otherLoginParams");
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_3nickname);
    }

    @Override
    protected void initView() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nicknameEditText = (EditText) findViewById(R.id.updateNicknameEditText);
        try {
            // If the map or its entry cannot be read, the field stays as inflated and the error is
            // only logged.
            String nickname = UiUtils.decodeText(otherLoginParams.get("user_name"));
            nicknameEditText.setText(nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //修改昵称
        saveButton = (TextView) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces is rejected as empty.
                final String nickname = nicknameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    UiUtils.showToast("昵称为空");
                    if (null == shakeAnimation) {
                        shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                    }
                    nicknameEditText.startAnimation(shakeAnimation);
                    return;
                }
                //昵称校验
                HttpClient.post(nicknameUrl, RequestParams.buildNickname(StringUtils.encode(nickname)), new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void saveJson(String result) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            RegistCheckBean checkResult = (RegistCheckBean) result;
                            if (1 == checkResult.success) {
                                int exist = checkResult.result.exist;
                                if (0 == exist) {
                                    // Overwrites the name in the shared map, so otherLogin sends
                                    // the nickname that just passed the check.
                                    otherLoginParams.put("user_name", nickname);
                                    otherLogin();
                                } else {
                                    UiUtils.showToast("昵称重复");
                                    if (null == shakeAnimation) {
                                        shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                                    }
                                    nicknameEditText.startAnimation(shakeAnimation);
                                }
                            } else {
                                String error_message = checkResult.error_message;
                                UiUtils.showToast(TextUtils.isEmpty(error_message) ? "昵称校验异常" : error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast("昵称校验异常，获取信息错误");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UiUtils.showToast("请求错误");
                    }
                });
            }
        });
    }

    /**
     * 再次请求三方登录接口，昵称重复已经被替换掉，满足昵称的注册
     */
    private void otherLogin() {
        // Posts every entry of the map, including the replaced user_name.
        HttpClient.postUpdate(otherLoginUrl, RequestParams.build(otherLoginParams), new UserInfoParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    UserBean registBean = (UserBean) result;
                    if (registBean.success.equals("1")) {
                        // Session state is reset before the new identity is written into the
                        // cached user info.
                        BaseApplication.resetSessionState();
                        UserManager.getUserInfo().USER_ID = registBean.data.user_id;
                        UserManager.getUserInfo().SESSION_KEY = registBean.data.session_key;
                        // The avatar comes from the original sign-in params; every other field
                        // comes from the server reply.
                        UserManager.getUserInfo().AVATAR = otherLoginParams.get("avatar");
                        UserManager.getUserInfo().USER_INTRO = registBean.data.user_intro;
                        UserManager.getUserInfo().NICKNAME = registBean.data.user_nickname;
                        UserManager.getUserInfo().EMAIL = registBean.data.user_email;
                        UserManager.getUserInfo().PHONE = registBean.data.phone;
                        UserManager.getUserInfo().loginStyle = getIntent().getStringExtra("loginstyle");
                        // commit writes the preference synchronously, before the screen finishes.
                        UserManager.getPreferences().edit().putString("LOGIN_STYLE", getIntent().getStringExtra("loginstyle")).commit();
                        UserManager.getUserInfo().is_password_none = registBean.data.is_password_none;
                        //缓存
                        UserManager.getPreferences().edit().putString("CACHE_SESSION_KEY", StringUtils.encrypt(JsonUtils.toJson(UserManager.getUserInfo()))).commit();
                        finish();
                    } else {
                        // Any success value other than "1" is reported as a duplicate nickname and
                        // shakes the field.
                        UiUtils.showToast("昵称重复");
                        //重复之后进行抖动
                        if (null == shakeAnimation) {
                            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                        }
                        nicknameEditText.startAnimation(shakeAnimation);
                    }

                } catch (Exception e) {
                    // Failures here, such as a missing data object, are only logged and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                UiUtils.showToast("连接异常，登录失败");
            }

            @Override
            public void saveJson(String result) {

            }
        });
    }
}
