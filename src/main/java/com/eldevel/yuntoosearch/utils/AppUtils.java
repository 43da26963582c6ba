/*
 * Reads the app's own version name from PackageManager, asking with flag 0 for no extra package
 * details.
 */
package com.eldevel.yuntoosearch.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.eldevel.yuntoosearch.base.BaseApplication;

public class AppUtils {

    public static String getVersionName() {
        Context context = BaseApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when PackageManager throws NameNotFoundException; callers then get ""
            // and never null.
            return "";
        }
    }
}
