/*
 * Loads image URLs into Fresco drawee views, either directly or through a controller that
 * auto-plays animation and can report the result. The plain loaders set a URI; the gif and
 * callback variants build a controller in show, which reuses the view's current controller. The
 * callback variant turns Fresco's listener events into a one-key map for a ContinueCallback. Every
 * other public method forwards to load, loadGif or the callback load.
 */
package com.eldevel.yuntoosearch.utils.image;

import android.graphics.drawable.Animatable;
import android.text.TextUtils;

import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.HashMap;
import java.util.Map;

/** Loads image URLs (http(s), file, res://package/id) into Fresco views. */
public class ImageLoader {

    public static void load(String url, SimpleDraweeView view) {
        // No listener and no auto-play, so an animated image is shown without playing.
        view.setImageURI(url);
    }

    public static void display(String url, SimpleDraweeView view) { load(url, view); }

    public static void loadImage(String url, SimpleDraweeView view) { load(url, view); }

    /** A gif card: the cover still in coverView, the playing gif (gifUrl, or the cover itself when empty) in gifView. */
    public static void loadGif(String coverUrl, SimpleDraweeView coverView, String gifUrl, SimpleDraweeView gifView) {
        load(coverUrl, coverView);
        // A null or empty gifUrl makes gifView play the cover URL, so both views load the same
        // image.
        show(gifView, TextUtils.isEmpty(gifUrl) ? coverUrl : gifUrl, null);
    }

    public static void load(String coverUrl, SimpleDraweeView coverView, String gifUrl, SimpleDraweeView gifView) {
        loadGif(coverUrl, coverView, gifUrl, gifView);
    }

    public static void display(String coverUrl, SimpleDraweeView coverView, String gifUrl, SimpleDraweeView gifView) {
        loadGif(coverUrl, coverView, gifUrl, gifView);
    }

    /** Tells callback the outcome: {"isFailure":"true"}, or {"isGif":"true"|"false"} once the image is shown. */
    public static void load(String url, SimpleDraweeView view, final ContinueCallback callback) {
        show(view, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // animatable is non-null only for an animated image, so a still JPEG gives
                // {"isGif":"false"}. Each event builds a fresh map with one key.
                Map<String, String> result = new HashMap<>();
                result.put("isGif", String.valueOf(animatable != null));
                callback.continueRunnable(result);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                Map<String, String> result = new HashMap<>();
                result.put("isFailure", "true");
                callback.continueRunnable(result);
            }
        });
    }

    public static void loadImageWithCallback(String url, SimpleDraweeView view, ContinueCallback callback) {
        load(url, view, callback);
    }

    private static void show(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
        // setOldController reuses the view's existing controller instead of allocating one per
        // load. A null listener is allowed and is used by loadGif.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }
}
