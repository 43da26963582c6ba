/*
 * Static UI helpers built on the application context, main-thread handler and activity stack that
 * BaseApplication and BaseActivity expose. They cover thread hopping, activity launching, a single
 * reused toast, system UI flags and resource lookup. The share popup wires a visible editable card
 * to a hidden mirror layout, and that mirror is what gets rendered to an image file when sharing.
 * Its views and keyboard state live in static fields that its listeners share, so only the most
 * recent popup's views are tracked.
 */
package com.eldevel.yuntoosearch.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.ResizeLayout;
import com.eldevel.yuntoosearch.view.SharePopView;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UiUtils {
    /**
     * toastText and toast are created together on first use and then reused for every later toast,
     * so each new message replaces the text in the same view.
     */
    private static TextView toastText;
    private static Toast toast;

    public static Context getContext() {
        return BaseApplication.getAppContext();
    }

    public static long getMainThreadId() {
        return BaseApplication.getMainThreadId();
    }

    public static List<Activity> getActivities() {
        return BaseApplication.getActivities();
    }

    public static int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 2.75, 10 dp gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * density + .5);
    }

    public static int pxToDp(int px) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 28 px at density 2.75 gives 10.18 + 0.5, truncated
        // to 10 dp.
        return (int) (px / density + .5);
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display's width in pixels through the application context's
        // WindowManager; the height method below does the same.
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static Handler getHandler() {
        return BaseApplication.getHandler();
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return getHandler().postDelayed(r, delayMillis);
    }

    public static boolean post(Runnable r) {
        return getHandler().post(r);
    }

    public static void removeCallbacks(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    public static View inflateView(int resId) {
        return View.inflate(getContext(), resId, null);
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getDimen(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }
    
    public static  Drawable getDrawable (int id) {
    	return getResources().getDrawable(id);
    }
    
    /**
     * The type string picks the SimpleDateFormat pattern and must equal one of the two case labels
     * exactly, otherwise the empty string is returned. For "ms", 83000 ms gives "01:23". The value
     * is formatted as a date, so mm is minute-of-hour and no hours part is shown.
     */
    public static String formatDuration(long totalMs,String type){
    	String duration="";
    	
    	switch (type) {
    	
		case "ms":
			SimpleDateFormat format=new SimpleDateFormat("mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				duration=format.format(totalMs);
			} catch (Exception e) {	
				e.printStackTrace();
			}
			break;
		case "mm’ss”":
			SimpleDateFormat format1=new SimpleDateFormat("mm’ss”");
			format1.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				duration=format1.format(totalMs);
			} catch (Exception e) {	
				e.printStackTrace();
			}
			break;
		
		default:
			break;
		}	
    	return duration;	
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static boolean isMainThread() {
        // True only when the current thread id equals the id BaseApplication reports for the main
        // thread.
        return android.os.Process.myTid() == getMainThreadId();
    }

    public static void runOnUiThread(Runnable r) {
        // On the main thread r runs synchronously and finishes before this returns; from any other
        // thread it is queued on the shared handler and runs later.
        if (isMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    /**
     * 显示一个带extras的Activity，前一个Activity为能获取到的当前Activity
     *
     * @param cls    要显示的Activity
     * @param extras intent中的extras
     */
    public static void startActivity(Class cls, Map extras) {
        // The top activity is cast to BaseActivity, so any other Activity type on top throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, cls);
            if (extras != null) {
                IntentUtils.putExtras(intent, extras);
            }
            activity.startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(getContext(), cls);
                if (extras != null) {
                    IntentUtils.putExtras(intent, extras);
                }
                // Starting an activity from the application context, outside any activity,
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startActivityWithIntent(Class cls, Intent intent) {
        // When no activity is on top, the intent is dropped; otherwise its component is replaced
        // with cls and its extras are kept.
        BaseActivity activity = (BaseActivity) getCurrentActivity();
        if (activity != null) {
            intent.setClass(activity, cls);
            activity.startActivity(intent);
        }
    }

    public static void showToast(final String text) {
        // On the main thread the toast uses colorTopic; from other threads it is posted to the
        // handler and uses color_000000.
        if (isMainThread()) {
            showToastInternal(text, R.color.colorTopic);
        } else {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(text, R.color.color_000000);
                }
            });
        }
    }

    public static void showToastWithColor(final String text, final int color) {
        if (isMainThread()) {
            showToastInternal(text, color);
        } else {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(text, color);
                }
            });
        }
    }

    private static void showToastInternal(String text, int colorResId) {
        // The first call builds the toast: pinned to the top, stretched to full width, with a
        // -1000 y offset. Its view is the toastview layout, whose root must be a TextView for the
        // cast.
        if (toast == null || toastText == null) {
            toast = new Toast(getContext());
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, -1000);
            toast.setDuration(Toast.LENGTH_SHORT);
            toastText = (TextView) inflateView(R.layout.toastview);
            // text is trimmed, so a null text throws NullPointerException here.
            toastText.setText(passThrough(text.trim()));
            toast.setView(toastText);
        } else {
            toastText.setText(passThrough(text.trim()));
            toast.setView(toastText);

        }
        // The background colour is reapplied on every show because the one view is shared between
        // calls with different colours.
        toastText.setBackgroundColor(getColor(colorResId));
        toast.show();
    }

    public static void cancelToast() {
        // Cancels the shared toast if one was ever created; the object stays for reuse by the next
        // show.
        if (toast != null) {
            toast.cancel();
        }
    }

    public static Activity getCurrentActivity() {
        return BaseActivity.getTopActivity();
    }

    // 返回 true 表示当前未设置 SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    public static boolean isSystemBarShown() {
        // Example: if the visibility already holds the sticky flag, OR-ing it changes nothing and
        // false is returned; with 0, the OR differs and true is returned. A null top activity
        // throws here.
        int systemUiVisibility = getCurrentActivity().getWindow().getDecorView().getSystemUiVisibility();
        return (systemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != systemUiVisibility;
    }


    public static void toggleSystemBar() {
        // Each flag is flipped with XOR, so two calls restore the original visibility; the version
        // checks keep each flag off API levels older than the one that defines it.
        final Window window = getCurrentActivity().getWindow();
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }


    public static void setFullScreen(Activity activity) {
        try {
            // Exceptions, for example from a null activity, are printed and swallowed so callers
            // never see them.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearFullScreen(Activity activity) {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 图片大于4k的时候，使用SubsamplingScaleImageView 加载
    public static boolean isOversized(int width, int height, String pictureId) {
        // Only the height decides: any image taller than 4096 px counts as oversized, whatever its
        // width.
        if (height > 4096) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the share card in view from data and wires its behaviour; popWindow is only dismissed
     * here and may be null. The editable title and content are mirrored into the YT_TextView
     * copies inside saveLayout, which stays fully transparent and is the layout rendered to a file
     * when sharing.
     */
    public static void initPopupView(final PopupWindow popWindow, final View view,
                                      final EldevelImageListBean.DataEntity data) {
        final ImageView shareImage = (ImageView) view.findViewById(R.id.share_image);
        final SimpleDraweeView itemImage = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
        final SubsamplingScaleImageView itemImageScale
                = (SubsamplingScaleImageView) view.findViewById(R.id.searchItemImage_s);
        final EditText titleEdit = (EditText) view.findViewById(R.id.tv_title);
        final EditText contentEdit = (EditText) view.findViewById(R.id.tv_content);
        // imageContainer, paperLabel, bottomLayout and rootLayout are static, so each call
        // replaces the views used by listeners from an earlier call.
        imageContainer = (FrameLayout) view.findViewById(R.id.itemImageLayout);
        titleEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);
        paperLabel = (TextView) view.findViewById(R.id.tv_view_paper);
        paperLabel.setText(passThrough("样例画刊"));
        final YT_TextView titleView2 = (YT_TextView) view.findViewById(R.id.tv_title2);
        final YT_TextView contentView2 = (YT_TextView) view.findViewById(R.id.tv_content2);
        final SimpleDraweeView itemImage2 = (SimpleDraweeView) view.findViewById(R.id.searchItemImage2);
        final SubsamplingScaleImageView itemImageScale2
                = (SubsamplingScaleImageView) view.findViewById(R.id.searchItemImage_s2);
        final ResizeLayout saveLayout = (ResizeLayout) view.findViewById(R.id.save_view2);
        saveLayout.setAlpha(0.0f);
        final ImageView closeButton = (ImageView) view.findViewById(R.id.closeShare);

        //触摸标题时显示光标并获取焦点
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching either field turns on the cursor in both; returning false lets the
                // EditText still handle the touch normally.
                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);
                titleEdit.requestFocus();
                return false;
            }
        });

        //触摸内容时显示光标并获取焦点
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);
                contentEdit.requestFocus();
                return false;
            }
        });

        // The title is the reference info prefixed with '#', written to the editable field and,
        // when present, to its mirror.
        titleEdit.setText(passThrough("#" + StringUtils.toDisplayString(data.picture_ref_info)));
        if (titleView2 != null) {
            titleView2.setText(passThrough("#" + StringUtils.toDisplayString(data.picture_ref_info)));
        }
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied whole into the mirror, so the saved image shows the user's
                // current text.
                if (titleView2 != null) {
                    titleView2.setText(passThrough(s.toString()));
                }
            }
        });
        contentEdit.setText(passThrough(StringUtils.toDisplayString(data.picture_intro)));
        if (contentView2 != null) {
            contentView2.setText(passThrough(StringUtils.toDisplayString(data.picture_intro)));
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (contentView2 != null) {
                    contentView2.setText(passThrough(s.toString()));
                }
            }
        });

        //弹出文字编辑框时候隐藏底部布局
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_all);
        screenHeight = getScreenHeight();
        // A layout bottom moving by more than a quarter of the screen height counts as the soft
        // keyboard opening or closing; at 1920 px the threshold is 480 px.
        keyboardThreshold = screenHeight / 4;
        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the image hides the keyboard only when it is known to be up; returning
                // false keeps the touch going to the image views.
                if (keyboardVisible) {
                    ((InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        // View.OnLayoutChangeListener exists from API 11, so older devices get no keyboard-driven
        // resizing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (oldBottom - bottom > keyboardThreshold) {//键盘弹起
                        ViewGroup.LayoutParams lp = imageContainer.getLayoutParams();
                        // Keyboard up: the image area shrinks to 4/15 of screen height, computed
                        // in dp with integer division. For example, 1920 px at density 3 is 640
                        // dp, and 640 * 4 / 15 = 170 dp, which is 510 px.
                        lp.height = dpToPx(pxToDp(getScreenHeight()) * 4 / 15);
                        imageContainer.setLayoutParams(lp);
                        bottomLayout.setVisibility(View.GONE);
                        keyboardVisible = true;
                    } else if (bottom - oldBottom > keyboardThreshold) {//键盘关闭
                        ViewGroup.LayoutParams lp = imageContainer.getLayoutParams();
                        // Keyboard down: restore the fixed 250 dp height and show the bottom bar
                        // again.
                        lp.height = UiUtils.dpToPx(250);
                        imageContainer.setLayoutParams(lp);
                        bottomLayout.setVisibility(View.VISIBLE);
                        keyboardVisible = false;
                    }
                }
            });
        }
        // Oversized images go to the SubsamplingScaleImageView pair and normal ones to the
        // SimpleDraweeView pair; in each branch the other pair is hidden.
        if (isOversized(data.image_width, data.image_height, data.picture_id + "")) {
            itemImage.setVisibility(View.GONE);
            itemImageScale.setVisibility(View.VISIBLE);
            itemImageScale.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            itemImage2.setVisibility(View.GONE);
            itemImageScale2.setVisibility(View.VISIBLE);
            itemImageScale2.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

            try {
                // The callback receives the resource as Object and casts it to File. It then loads
                // that file into both scale views at scale 1, top-left, with no rotation; an
                // exception while starting the request is printed and swallowed.
                Glide.with(BaseApplication.getAppContext())
                        .load(data.image_url)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget() {
                            @Override
                            public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                showImage((File) o, glideAnimation);
                            }

                            public void showImage(File file, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                itemImageScale.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(1f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                itemImageScale2.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(1f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            itemImage.setVisibility(View.VISIBLE);
            itemImageScale.setVisibility(View.GONE);
            itemImage2.setVisibility(View.VISIBLE);
            itemImageScale2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.image_ave)) {
                UserManager.applyImageAve(data.image_ave, itemImage);
                UserManager.applyImageAve(data.image_ave, itemImage2);
            }
            // The visible and mirrored images both load the same URL through ImageLoader.
            ImageLoader.load(data.image_url, itemImage);
            ImageLoader.load(data.image_url, itemImage2);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss only when the popup exists and is showing, so a repeated tap does
                // nothing.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (data != null) {
                    StringBuilder proTag = new StringBuilder();
                    try {
                        // Tags come from a comma-separated string. Each non-blank tag is prefixed
                        // with '#' and followed by a full-width comma unless it is the last entry,
                        // so "a,b" becomes "#a，#b".
                        String[] pro_tag_list = StringUtils.toDisplayString(data.pro_tag_list)
                                .split(",");
                        for (int i = 0; i < pro_tag_list.length; i++) {
                            if (!TextUtils.isEmpty(pro_tag_list[i])
                                    && !TextUtils.isEmpty(pro_tag_list[i].trim())) {
                                if (i == pro_tag_list.length - 1)
                                    proTag.append("#" + pro_tag_list[i]);
                                else
                                    proTag.append("#" + pro_tag_list[i] + "，");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The clipboard text is the tag list plus a full-width colon, then the intro;
                    // either part is left out when empty, and nothing is copied or toasted if both
                    // are.
                    String clipText = (TextUtils.isEmpty(proTag.toString()) ? "" : (proTag
                            .toString() + "："))
                            + (TextUtils.isEmpty(data.picture_intro) ? "" : StringUtils
                            .toDisplayString(data.picture_intro));
                    if (!TextUtils.isEmpty(clipText)) {
                        clipboard.setText(passThrough(clipText));
                        showToast("图片信息已为你复制到剪贴板");
                    }
                    // Permission is requested only when write access is not yet granted; the
                    // request returns before the user answers.
                    requestStoragePermission();
                    // The hidden mirror layout is rendered to a file. Only when a path comes back
                    // is the share panel opened with the clip text, the image URL and that file,
                    // and this popup dismissed.
                    String imagePath = ScreenshotUtils.saveViewToFile(saveLayout);
                    if (!TextUtils.isEmpty(imagePath)) {
                        SharePopView.showSharePopw_Imagepath(clipText, data.image_url, "", imagePath, true);
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                    }

                }

            }
        });
    }

    // for keyboard up/down
    private static int screenHeight = 0;
    private static int keyboardThreshold = 0;
    private static LinearLayout rootLayout;
    private static RelativeLayout bottomLayout;
    private static FrameLayout imageContainer;

    private static boolean keyboardVisible = false;

    // for paper label
    private static TextView paperLabel;

    public static void requestStoragePermission() {
        // Checks only WRITE_EXTERNAL_STORAGE but asks for both read and write, with request code
        // 1, on the current top activity.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(), storagePermissions, 1);
        }
    }

    /**
     * Static initialisation runs before any static method is called, so this array is ready
     * although it is declared after its use.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns its argument unchanged; the text set on views in this class passes through it.
     */
    public static String passThrough(String s) {
        return s;
    }

    // Other names callers use for the members above.
    public static View inflate(int resId) { return inflateView(resId); }
    public static View inflateLayout(int resId) { return inflateView(resId); }
    public static String formatText(String s) { return passThrough(s); }
    public static String toDisplayText(String s) { return passThrough(s); }
    public static String convertText(String s) { return passThrough(s); }
    public static String getString(String s) { return passThrough(s); }
    public static String localize(String s) { return passThrough(s); }
    public static String toText(String s) { return passThrough(s); }
    public static String text(String s) { return passThrough(s); }
    public static String translate(String s) { return passThrough(s); }
    public static String nonNullText(String s) { return passThrough(s); }
    public static String decodeText(String s) { return passThrough(s); }
    public static void startActivity(Class cls, Intent intent) { startActivityWithIntent(cls, intent); }
    public static void startActivityWith(Class cls, Intent intent) { startActivityWithIntent(cls, intent); }
    public static void openPage(Class cls, Intent intent) { startActivityWithIntent(cls, intent); }
    public static void startActivityWithParams(Class cls, Map extras) { startActivity(cls, extras); }
    public static void startActivityWithMap(Class cls, Map extras) { startActivity(cls, extras); }
    public static void openPage(Class cls, Map extras) { startActivity(cls, extras); }
    public static int getDimens(int resId) { return getDimen(resId); }
    public static int getDimension(int resId) { return getDimen(resId); }
    public static int getDimenPixels(int resId) { return getDimen(resId); }
    public static int getDimensionPx(int resId) { return getDimen(resId); }
    public static int getDimensionPixelSize(int resId) { return getDimen(resId); }
    public static int dimenPx(int resId) { return getDimen(resId); }
    public static int dip2px(int dp) { return dpToPx(dp); }
    public static int dp(int dp) { return dpToPx(dp); }
    public static int dp2px(int dp) { return dpToPx(dp); }
    public static int px2dip(int px) { return pxToDp(px); }
    public static boolean isLargeImage(int width, int height, String pictureId) { return isOversized(width, height, pictureId); }
    public static boolean isLongImage(int width, int height, String pictureId) { return isOversized(width, height, pictureId); }
    public static Activity getActivity() { return getCurrentActivity(); }
    public static Activity getTopActivity() { return getCurrentActivity(); }
    public static Activity getCurrentContext() { return getCurrentActivity(); }

}
