/*
 * clearCache wipes Fresco's caches and then recursively empties the internal and external cache
 * folders, which also removes the start_mark folder that saveCache writes into. isCached and
 * saveCache both go through cacheFile, so a given URL always maps to the same file. isInShowPeriod
 * is a plain alias of isInShowTime.
 */
package com.eldevel.yuntoosearch.utils;

import android.content.Context;

import com.eldevel.yuntoosearch.base.BaseApplication;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's caches: clearing them, and the splash "start mark" images, with their show period and
 * a file cache of them keyed by URL.
 */
public class CacheUtils {

    /** Empties the image caches and the app's cache folders. */
    public static void clearCache(Context context) {
        // Asking Fresco for its image pipeline before Fresco is initialised fails, so that call is
        // guarded.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
        deleteContents(context.getCacheDir());
        // getExternalCacheDir returns null when shared storage is unavailable; deleteContents
        // treats null as nothing to delete.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are deleted first so the folder is already empty when its own delete runs,
            // because File.delete does not remove a non-empty directory; any failed delete is
            // passed over.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }


    /** True while today lies from showTime's day to endTime's day, both included ("yyyy-M-d", time part ignored). */
    public static boolean isInShowTime(String showTime, String endTime, Context context) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d", Locale.US);
            long now = System.currentTimeMillis();
            Date start = day.parse(showTime), end = day.parse(endTime);
            // A day is added to the end so that all of endTime's day counts. With showTime "Y-1-5"
            // and endTime "Y-1-7", the period runs from midnight starting the 5th to just before
            // midnight starting the 8th, local time. A null or unparsable date lands in the catch
            // and gives false.
            return now >= start.getTime() && now < end.getTime() + 24L * 60 * 60 * 1000;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInShowPeriod(String showTime, String endTime, Context context) {
        return isInShowTime(showTime, endTime, context);
    }

    private static File cacheFile(String url) {
        File dir = new File(BaseApplication.getAppContext().getCacheDir(), "start_mark");
        // The folder is recreated on every call, since clearCache may have deleted it; mkdirs does
        // nothing if it already exists.
        dir.mkdirs();
        // A URL of length 20 with hash 255 gets the name "ff_20"; a negative hash turns into eight
        // hex digits, so hash -1 becomes "ffffffff_20".
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public static boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    public static void saveCache(byte[] data, String url) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile(url));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed write the partial file is removed, so isCached does not report it as
            // cached.
            cacheFile(url).delete();
        } finally {
            // Close runs on both paths; a failure while closing is ignored.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
