package com.eldevel.yuntoosearch.utils;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

/** Start-up work of the main screen: share and push SDKs, pushes addressed to the restored user (alias USER_ID, "" when signed out). */
public class AppInitializer {

    public static void init() {
        ShareSDK.initSDK(UiUtils.getContext());
        JPushInterface.init(UiUtils.getContext());
        String alias = UserManager.isLogin() ? UserManager.getUser().USER_ID : "";
        JPushInterface.setAlias(UiUtils.getContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String result, Set<String> tags) {
                Logger.debug("push alias " + result + ": " + code);
            }
        });
    }
}
