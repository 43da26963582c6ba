// Stand-in for ShareSDK (not served): hands out one Platform per name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /**
     * Only logs, whereas ShareSDK's initSDK loads the app's key and platform settings.
     */
    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK: stand-in with a local test identity");
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
