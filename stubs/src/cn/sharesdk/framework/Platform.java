// Stand-in for ShareSDK's Platform (not served): sign-in answers with a fixed local test identity, share reports done.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final String TAG = "ShareSDK";

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean valid;
    private boolean userInfoWanted;
    private boolean answerPending;

    Platform(String name) {
        this.name = name;
        // the test identity: fixed per platform; the avatar is a placeholder image of the app's server
        db = new PlatformDb("test-" + name + "-10001", name + "测试用户",
                ApiConfig.BASE_URL + "img/90a4ae/200x200.png", "test-token-" + name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Always true in this stub, while ShareSDK checks whether the platform's client app is
     * installed.
     */
    public boolean isClientValid() {
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void removeAccount() {
        valid = false;
    }

    public void SSOSetting(boolean disabled) {
        // neither client nor web page exists here: the sign-in is answered locally either way
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        userInfoWanted = true;
        answerSignIn();
    }

    /**
     * Opens no client or web page and never calls onError or onCancel, so every sign-in succeeds
     * with the fixed test identity.
     */
    public void authorize() {
        answerSignIn();
    }

    /**
     * Nothing is sent: the share is only logged and reported complete with an empty result,
     * whereas ShareSDK hands it to the platform.
     */
    public void share(ShareParams params) {
        Log.i(TAG, "shared to " + name + " (type " + params.shareType + "): " + params.title + " / " + params.text + " " + params.url
                + (params.imageData != null ? " [bitmap]" : " " + (params.imagePath != null ? params.imagePath : params.imageUrl)));
        deliver(ACTION_SHARE, new HashMap<String, Object>());
    }

    // showUser and authorize in one click give one answer, after the listener is set
    private void answerSignIn() {
        if (answerPending) {
            return;
        }
        answerPending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answerPending = false;
                valid = true;
                boolean info = userInfoWanted;
                userInfoWanted = false;
                Log.i(TAG, name + " signed in as test user " + db.getUserId());
                if (listener != null) {
                    listener.onComplete(Platform.this, info ? ACTION_USER_INFOR : ACTION_AUTHORIZING, userInfo());
                }
            }
        });
    }

    private void deliver(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    private HashMap<String, Object> userInfo() {
        HashMap<String, Object> res = new HashMap<>();
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
            res.put("openid", db.getUserId());
            res.put("unionid", db.getUserId());
            res.put("nickname", db.getUserName());
            res.put("headimgurl", db.getUserIcon());
        } else {
            res.put("id", db.getUserId());
            res.put("screen_name", db.getUserName());
            res.put("profile_image_url", db.getUserIcon());
        }
        return res;
    }

    public static class ShareParams {
        String title;
        String text;
        String url;
        String imageUrl;
        String imagePath;
        Bitmap imageData;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
