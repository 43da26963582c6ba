/*
 * Renders a view onto a white bitmap and writes it out as a JPEG at quality 90. The file goes into
 * the external cache folder, or the internal one when the external folder is null, and its path is
 * returned. saveViewToFile is the same call under another name.
 */
package com.eldevel.yuntoosearch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtils {

    /** Draws the laid-out view into a JPEG file and returns its path, or null when that fails. */
    public static String saveViewImage(View view) {
        FileOutputStream out = null;
        try {
            // createBitmap throws when the width or height is 0, as it is for a view not yet laid
            // out; the catch then returns null.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill comes first because JPEG has no alpha, so transparent parts of the
            // view come out white.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            Context context = UiUtils.getContext();
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            // The millisecond time stamp gives each call a new file name instead of overwriting an
            // earlier share image.
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The bitmap is recycled only after compress has written it to the stream.
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static String saveViewToFile(View view) { return saveViewImage(view); }
}
