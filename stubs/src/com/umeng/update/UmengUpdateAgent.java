// Stand-in for Umeng's update SDK (not served): the update check always finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.i("UmengUpdate", "update check: no update");
    }
}
