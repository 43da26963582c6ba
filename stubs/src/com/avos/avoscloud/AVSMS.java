// Stand-in for LeanCloud SMS (not served): no SMS is sent; a 6-digit code per phone number is logged and kept for testers (getCode), verify checks it.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AVSMS {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, Long> EXPIRY = new HashMap<>();

    /** The code last requested for this number while it is valid, else null. */
    public static synchronized String getCode(String phone) {
        Long expiry = EXPIRY.get(phone);
        return expiry != null && expiry > System.currentTimeMillis() ? CODES.get(phone) : null;
    }

    public static void requestSMSCodeInBackground(String phone, AVSMSOption option, final RequestMobileCodeCallback callback) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (AVSMS.class) {
            CODES.put(phone, code);
            EXPIRY.put(phone, System.currentTimeMillis() + option.ttl * 60000L);
        }
        Log.i("AVSMS", "SMS code for " + phone + ": " + code + " (template " + option.templateName + ", " + option.ttl + " min)");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        final AVException error = code != null && code.equals(getCode(phone)) ? null
                : new AVException(603, "{\"code\":603,\"error\":\"验证码错误或已过期\"}");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }
}
