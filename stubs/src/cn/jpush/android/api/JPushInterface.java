// Stand-in for the JPush SDK (not served): no push connection; the alias is logged and reported as set.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPush";

    public static void init(Context context) {
        Log.i(TAG, "init: stand-in, no push connection");
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        Log.i(TAG, "alias set to '" + alias + "'");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
