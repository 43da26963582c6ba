// Stand-in for ShareSDK (not served): the signed-in account of a platform; a tester may set it, as ShareSDK's put does.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    PlatformDb(String userId, String userName, String userIcon, String token) {
        values.put("userID", userId);
        values.put("nickname", userName);
        values.put("icon", userIcon);
        values.put("token", token);
    }

    /** Keys as ShareSDK's: userID, nickname, icon, token. */
    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getToken() {
        return values.get("token");
    }
}
