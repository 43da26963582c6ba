/*
 * Shows a very large image in a subsampling view, which decodes it in tiles instead of as one
 * bitmap. Glide only downloads the image to a cached file, and the file's URI is handed to the
 * view. The view's background is set to the average colour straight away, before the download
 * finishes.
 */
package com.eldevel.yuntoosearch.utils.http.core;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/** Loads an image too large for a bitmap (tiled) into a SubsamplingScaleImageView, with its average colour behind it. */
public class LargeImageLoader {

    public static void load(String url, final SubsamplingScaleImageView view, String imageAve) {
        // A new token per call is stored as the view's tag. A download that finishes after the
        // view was given another URL finds a different tag and is dropped. Any other tag already
        // on the view is overwritten.
        final Object loadTag = new Object();
        view.setTag(loadTag);
        Glide.with(view.getContext()).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                if (view.getTag() == loadTag) {
                    view.setImage(ImageSource.uri(Uri.fromFile(file)));
                }
            }
        });
        if (!TextUtils.isEmpty(imageAve)) {
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; any other non-empty
            // string throws IllegalArgumentException.
            view.setBackgroundColor(Color.parseColor(imageAve));
        }
    }
}
