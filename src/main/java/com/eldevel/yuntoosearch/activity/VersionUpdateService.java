package com.eldevel.yuntoosearch.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.update.UmengUpdateAgent;

/** Runs the update check in the background at start; the check itself is the update agent's. */
public class VersionUpdateService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, VersionUpdateService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UmengUpdateAgent.update(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
