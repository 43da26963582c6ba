package com.eldevel.yuntoosearch.base;

import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Sign-in through Weibo or WeChat: hands the signed-in account to the page, on the main thread, as the map the
 * server's other_login and band calls take (platform "sina" or "wxsession", uid, user_name, avatar).
 */
public class PlatformAuthListener implements PlatformActionListener {

    public interface AuthCallback {
        void onAuthComplete(Map<String, String> params);
    }

    private final AuthCallback callback;

    public PlatformAuthListener(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        PlatformDb db = platform.getDb();
        final HashMap<String, String> params = new HashMap<>();
        params.put("platform", SinaWeibo.NAME.equals(platform.getName()) ? "sina" : "wxsession");
        params.put("uid", db.getUserId());
        params.put("user_name", db.getUserName());
        params.put("avatar", db.getUserIcon());
        BaseApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthComplete(params);
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        UiUtils.showToast("授权失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        UiUtils.showToast("已取消授权");
    }
}
