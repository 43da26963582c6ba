// Stand-in for LeanCloud's AVOSCloud (not served): nothing to connect to; initialisation is logged.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
        Log.i("AVOSCloud", "initialize: stand-in, SMS codes are kept locally (AVSMS.getCode)");
    }
}
