package com.eldevel.yuntoosearch.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * What the share sheet shares (set when it opens) and the sharing itself: to a platform through ShareSDK,
 * or to any app through the system chooser. image is an image URL, or a local file path when a view
 * was rendered to a file (isBitmap).
 */
public class ShareUtils {
    private static Activity activity;
    private static String text, url, title, image;

    public static void setShareData(Activity activity, String text, String url, String title, String image) {
        ShareUtils.activity = activity;
        ShareUtils.text = text;
        ShareUtils.url = url;
        ShareUtils.title = title;
        ShareUtils.image = image;
    }

    /** platformName is a ShareSDK platform NAME; isShareImage shares the image alone, else a web page card. */
    public static void shareTo(String platformName, boolean isBitmap, boolean isShareImage) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        if (isBitmap) {
            params.setImagePath(image);
        } else {
            params.setImageUrl(image);
        }
        if (isShareImage) {
            params.setShareType(Platform.SHARE_IMAGE);
        } else {
            params.setUrl(url);
            params.setShareType(Platform.SHARE_WEBPAGE);
        }
        ShareSDK.getPlatform(platformName).share(params);
    }

    public static void shareMore(boolean isBitmap, boolean isShareImage) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String stream = null;
        if (isShareImage && isBitmap) {
            try {
                stream = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, title, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (stream != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stream));
        } else {
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_SUBJECT, StringUtils.clean(title));
        send.putExtra(Intent.EXTRA_TEXT, StringUtils.clean(text) + (TextUtils.isEmpty(url) ? "" : " " + url));
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
