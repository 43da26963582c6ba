/*
 * Edits the signed-in user's nickname, introduction and avatar. Saving first compares the trimmed
 * nickname with the stored one. An unchanged name posts the profile at once, while a changed name
 * is checked for availability and posted only if it is free. Tapping the avatar checks storage
 * permission and opens the gallery. The picked image goes to uCrop for a square crop, and the crop
 * result is uploaded with OkGo. The local user object in UserManager is updated only after the
 * server reports success.
 */
package com.eldevel.yuntoosearch.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.bean.RegistCheckBean;
import com.eldevel.yuntoosearch.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity {

    /**
     * Endpoint that receives the encoded nickname and introduction on save.
     */
    private final String settingUrl = ApiConfig.baseUrl + "api/setting/";
    private EditText nameInput;
    private EditText introInput;
    private TextView saveButton;
    private SimpleDraweeView avatarView;
    /**
     * Absolute path of the most recently cropped avatar file.
     */
    private String avatarPath;

    /**
     * 创建contentView
     *
     * @return View
     */
    @Override
    protected View createContentView() {

        return UiUtils.inflate(R.layout.activity_usersetting);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.titleName);
        title.setText(UiUtils.text("个人设置"));
        saveButton = (TextView) findViewById(R.id.saveButton);
        saveButton.setText(UiUtils.text("保存"));
        nameInput = (EditText) findViewById(R.id.userSettingName);
        nameInput.setHint(UiUtils.text("名字"));
        introInput = (EditText) findViewById(R.id.userSettingInfo);
        introInput.setHint(UiUtils.text("个人介绍"));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton = (TextView) findViewById(R.id.saveButton);

        avatarView = (SimpleDraweeView) findViewById(R.id.my_head_image);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only write permission is checked, but both storage permissions are requested
                // with request code 1; the gallery is not opened in that branch.
                if (ActivityCompat.checkSelfPermission(UiUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UiUtils.getTopActivity(), storagePermissions, 1);
                } else {
                    openGallery();
                }
            }
        });
        // Shows the avatar currently stored on the local user.
        ImageLoader.display(UserManager.getUser().AVATAR, avatarView);

        nameInput = (EditText) findViewById(R.id.userSettingName);
        try {
            // NICKNAME is kept encoded and decoded for display; if decoding throws, the field
            // keeps no text and shows its hint.
            nameInput.setText(UiUtils.text(StringUtils.decode(UserManager.getUser().NICKNAME)));
        }catch (Exception e){
            e.printStackTrace();
        }
        introInput = (EditText) findViewById(R.id.userSettingInfo);
        try {
            introInput.setText(UiUtils.text(StringUtils.decode(UserManager.getUser().USER_INTRO)));
        }catch (Exception e){
            e.printStackTrace();
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name like " Tom " is compared and sent as "Tom".
                final String nickname = nameInput.getText().toString().trim();
                final String intro = introInput.getText().toString().trim();
                if (nickname != null && intro != null) {
                    // Unchanged names skip the availability check. Example: stored nickname
                    // decodes to "Tom" and input is "Tom", so updateProfile runs directly with no
                    // nickname request.
                    if (nickname.equals(StringUtils.decode(UserManager.getUser().NICKNAME))) {
                        updateProfile(nickname, intro);
                    } else {
                        // The candidate nickname is encoded before being sent to the availability
                        // endpoint.
                        HttpClient.request(ApiConfig.baseUrl + "api/member/nickname/",RequestParams.nicknameParams(StringUtils.encode(nickname)) , new RegistCheckBeanParser(), new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object bean) {
                                try {
                                    RegistCheckBean checkBean = (RegistCheckBean) bean;
                                    if (1 == checkBean.success) {
                                        // exist == 0 means no account holds the name, so the
                                        // profile is saved; any other value blocks the save with a
                                        // toast.
                                        if (checkBean.result.exist == 0) {
                                            updateProfile(nickname, intro);
                                        } else {
                                            UiUtils.showToast("用户名已被使用");
                                        }
                                    } else {
                                        // A non-1 success flag shows the server's own error
                                        // message.
                                        UiUtils.showToast(checkBean.error_message);
                                    }
                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onError(String error) {

                            }

                            @Override
                            public void saveJson(String json) {

                            }
                        });
                    }
                }
            }
        });
    }

    private void updateProfile(final String nickname, final String intro) {
        // The reply is handled in saveJson, which parses the raw JSON string itself; onSuccess
        // does nothing here.
        HttpClient.submit(settingUrl, RequestParams.profileParams(StringUtils.encode(nickname), StringUtils.encode(intro)), null, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object bean) {

            }

            @Override
            public void onError(String error) {
                Logger.error(error);
                UiUtils.showToast("连接异常");
            }

            @Override
            public void saveJson(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getInt("success") == 1) {
                        // The local user fields change only after the server reports success 1,
                        // and the screen then closes.
                        UserManager.getUser().NICKNAME = nickname;
                        UserManager.getUser().USER_INTRO = intro;
                        UiUtils.showToast("修改成功");
                        UserSettingActivity.this.finish();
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

    //上传图片
    private final String avatarUploadUrl = ApiConfig.baseUrl + "api/setting/avatar/";
    /**
     * Requested together when write permission is missing.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void openGallery() {
        // Request code 2 identifies this pick in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pick result is checked by request code alone; a pick that returns no data intent is
        // ignored.
        if (requestCode == 2) {
            if (null != data) {
                Uri originalUri = data.getData();
                startCrop(originalUri);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            avatarView.setImageURI(resultUri);
            // The output Uri points at the cache file chosen in startCrop, so its path gives the
            // file to upload.
            final File file = new File(resultUri.getPath());
            avatarPath = file.getAbsolutePath();
            UiUtils.showToast("上传头像中...");
            // Tagged with this activity; the cropped file is sent as the "file" field, alongside
            // the common parameters from RequestParams.create().
            PostRequest postRequest = OkGo.post(avatarUploadUrl).tag(this).params("file", file);
            postRequest.params(RequestParams.create()).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.getInt("success") == 1) {
                            UiUtils.showToast("上传成功");
                            // The temporary crop file is deleted only on a successful upload; on
                            // failure it stays in the cache directory.
                            file.delete();
                            // The server returns the new avatar address under data.user_avatar,
                            // which replaces the local copy.
                            UserManager.getUser().AVATAR = object.getJSONObject("data").getString("user_avatar");
                        } else {
                            UiUtils.showToast("上传失败");
                        }
                    } catch (Exception e) {
                        UiUtils.showToast("上传失败");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    UiUtils.showToast("上传失败");
                }
            });
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Logger.error(String.valueOf(UCrop.getError(data)));
            UiUtils.showToast("裁剪失败");
        }
        // Every result, handled or not, is passed on to the superclass last.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCrop(Uri uri) {
        Logger.info(uri.getPath());
        Logger.info(Uri.fromFile(new File(this.getCacheDir().getAbsolutePath() + "/tempHeadImage.jpg")).getPath());
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // The timestamp gives each crop its own cache file. The output is a JPEG cropped to 1:1
        // and scaled to at most 250×250, so a 1000×800 pick ends up as a square of at most 250 px
        // per side.
        UCrop.of(uri, Uri.fromFile(new File(this.getCacheDir().getAbsolutePath() + "/tempHeadImage+" + System.currentTimeMillis() + ".jpg")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(250, 250)
                .withOptions(options)
                .start(this);
    }


}
