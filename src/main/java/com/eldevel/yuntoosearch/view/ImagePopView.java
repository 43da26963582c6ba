/*
 * The viewer is built in code: a black FrameLayout with a ViewPager, and a half-transparent box at
 * the bottom holding the counter, title and info lines. The adapter creates one SimpleDraweeView
 * per page when needed, and a tap on any page dismisses the dialog. Every page change rewrites the
 * captions through showCaption. Closing by tap or by back goes through the single dismiss
 * listener, which reads the pager's current page. With no current activity, or a null or empty
 * list, the method returns and nothing is shown.
 */
package com.eldevel.yuntoosearch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.parser.ImagePopwInfoBean;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen picture viewer over the current screen: swipe through the pictures, each with its
 * caption and a "n/total" counter; a tap or back closes it and reports the picture it closed on
 * as "index".
 */
public class ImagePopView {

    public static void showImagePopw(final List<ImagePopwInfoBean> images, int startIndex, final ContinueCallback callback) {
        Activity activity = UiUtils.getCurrentActivity();
        if (activity == null || images == null || images.isEmpty()) return;
        final Context context = activity;
        // This theme gives the dialog the full screen, with no title bar or status bar.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int pad = UiUtils.dpToPx(15);
        LinearLayout captionBox = new LinearLayout(context);
        captionBox.setOrientation(LinearLayout.VERTICAL);
        captionBox.setPadding(pad, pad, pad, pad);
        // ARGB black with alpha 0x80, so the pictures show through beneath the captions.
        captionBox.setBackgroundColor(0x80000000);
        final TextView counter = textView(context, 13);
        final TextView title = textView(context, 15);
        final TextView info = textView(context, 13);
        captionBox.addView(counter);
        captionBox.addView(title);
        captionBox.addView(info);
        root.addView(captionBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        final View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(context);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                ImagePopwInfoBean bean = images.get(position);
                // A null bean gives a blank page that still closes on tap.
                if (bean != null) ImageLoader.load(bean.imageUrl, image);
                image.setOnClickListener(close);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that fall out of the pager's kept range are removed here and built again
                // when swiped back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(images, position, counter, title, info);
            }
        });
        // The start is clamped into range: with 5 pictures, 7 becomes 4 and -2 becomes 0.
        int start = Math.max(0, Math.min(images.size() - 1, startIndex));
        pager.setCurrentItem(start, false);
        // This direct call is needed because a start of 0 leaves a fresh pager on the page it is
        // already on, so no selection event fires.
        showCaption(images, start, counter, title, info);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    Map<String, String> result = new HashMap<>();
                    // The 0-based page showing at dismissal is sent as a decimal string, e.g. "2"
                    // for the third picture.
                    result.put("index", "" + pager.getCurrentItem());
                    callback.continueRunnable(result);
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private static TextView textView(Context context, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        // setTextSize(float) takes sp, so the sizes passed in are in sp.
        tv.setTextSize(sizeSp);
        return tv;
    }

    private static void showCaption(List<ImagePopwInfoBean> images, int position, TextView counter, TextView title, TextView info) {
        ImagePopwInfoBean bean = images.get(position);
        // A null bean or a null text field is shown as an empty string.
        String text1 = bean == null || bean.text1 == null ? "" : bean.text1;
        String text2 = bean == null || bean.text2 == null ? "" : bean.text2;
        // The counter is 1-based: position 2 of 5 pictures reads "3/5".
        counter.setText((position + 1) + "/" + images.size());
        title.setText(text1);
        // An empty title is hidden, so it leaves no blank line.
        title.setVisibility(TextUtils.isEmpty(text1) ? View.GONE : View.VISIBLE);
        info.setText(text2);
        // The info line is also hidden when it repeats the title word for word, so the same text
        // never shows twice.
        info.setVisibility(TextUtils.isEmpty(text2) || text2.equals(text1) ? View.GONE : View.VISIBLE);
    }
}
