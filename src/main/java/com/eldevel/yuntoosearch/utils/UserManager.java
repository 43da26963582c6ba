/*
 * Keeps one lazily restored UserInfo in a static field guarded by the class lock. isLogin reads
 * the session key from that object. Each toggle posts to the server through toggle, which reports
 * back through ResultCallback. Many public methods are aliases that forward to a single
 * implementation, so a change in behaviour belongs in that implementation. The formatting helpers
 * turn server dates and counts into display text, and the page helpers pack string extras into a
 * map for UiUtils.startActivity.
 */
package com.eldevel.yuntoosearch.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.UserInfo;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.YT_TextView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The signed-in user (restored from the preference CACHE_SESSION_KEY, which the sign-in screens write),
 * the app's one preferences file, display formatting, page opening and the user's toggles
 * (inspire, collect, subscribe) sent to the server.
 */
public class UserManager {

    /**
     * toggle calls onSuccessResult(false) on any failure. On success it calls
     * onSuccessResult(true) and then successTotal with the new count, in that order.
     */
    public interface ResultCallback {
        void onSuccessResult(boolean success);

        void successTotal(int total);
    }

    /**
     * The single preferences file name; changing it orphans the saved session and every other
     * stored value.
     */
    private static final String PREFS_NAME = "yuntoosearch";
    /**
     * Null only before the first getUser call. clearUser replaces it with an empty UserInfo, not
     * null, so getUser does not reload the saved copy afterwards.
     */
    private static UserInfo user;

    // ---- preferences

    public static SharedPreferences getPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() { return getPreferences(); }

    public static SharedPreferences getSharedPreferences() { return getPreferences(); }

    // ---- the user

    public static synchronized UserInfo getUser() {
        // The saved copy is read only once, when user is still null.
        if (user == null) {
            String saved = getPreferences().getString("CACHE_SESSION_KEY", "");
            try {
                // The stored value is percent-encoded JSON, undone by StringUtils.decode. An empty
                // string skips parsing, and a bad value is caught and leads to an empty user.
                user = TextUtils.isEmpty(saved) ? null : JsonUtils.fromJson(StringUtils.decode(saved), UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This fallback keeps getUser non-null, so callers can read fields such as SESSION_KEY
            // without a null check.
            if (user == null) {
                user = new UserInfo();
            }
        }
        return user;
    }

    public static UserInfo getUserInfo() { return getUser(); }

    public static boolean isLogin() {
        // A null or empty session key both count as signed out.
        return !TextUtils.isEmpty(getUser().SESSION_KEY);
    }

    public static boolean isLoggedIn() { return isLogin(); }

    /** Forgets the user in memory; the callers clear or rewrite the saved copy themselves. */
    public static synchronized void clearUser() {
        // Only memory changes here; the saved CACHE_SESSION_KEY stays until a caller rewrites it.
        user = new UserInfo();
    }

    public static void resetUser() { clearUser(); }

    // ---- text

    public static String toText(Object o) {
        // The explicit null check returns "" where String.valueOf would give "null".
        return o == null ? "" : String.valueOf(o);
    }

    public static String toSafeString(Object o) { return toText(o); }

    public static String toParam(Object o) { return toText(o); }

    public static String wrapExtra(Object o) { return toText(o); }

    public static String toStr(Object o) { return toText(o); }

    public static String asString(Object o) { return toText(o); }

    public static String stringOf(Object o) { return toText(o); }

    private static Date parseDate(String time) {
        try {
            // A fresh formatter is made on each call, so no instance is shared between threads.
            // "yyyy-M-d" also accepts two-digit months and days, and DateFormat.parse ignores text
            // after the date, such as a time. A null or unparsable input ends up as null.
            return new SimpleDateFormat("yyyy-M-d", Locale.US).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /** "2016-01-05 10:20:00" -> "2016-01-05"; text that is no date comes back as it is. */
    public static String formatTime(String time) {
        Date date = parseDate(time);
        // A null time fails to parse and comes back as "", through clean.
        return date == null ? StringUtils.clean(time) : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatDate(String time) { return formatTime(time); }

    /** 12345 -> "1.2万". */
    public static String formatCount(int count) {
        // 9999 stays "9999". 12345 / 10000f = 1.2345, which prints as "1.2万". 99999 rounds to
        // "10.0万".
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1f万", count / 10000f);
    }

    public static String format(int count) { return formatCount(count); }

    /** Exhibition dates: "2016.01.05 - 2016.03.01", or "Jan 5, 2016 - Mar 1, 2016" for an English language. */
    public static String formatDateRange(String start, String end, String language) {
        // "en" and "en-US" both select English month names; null or any other language gives the
        // dotted numeric form.
        SimpleDateFormat out = language != null && language.startsWith("en")
                ? new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH) : new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        Date from = parseDate(start), to = parseDate(end);
        // Each end is formatted on its own: an unparsable side is shown as given, and a null side
        // becomes "".
        return (from == null ? StringUtils.clean(start) : out.format(from)) + " - "
                + (to == null ? StringUtils.clean(end) : out.format(to));
    }

    public static String formatExhibitTime(String start, String end, String language) {
        return formatDateRange(start, end, language);
    }

    /** Whole days from then to now. */
    public static long getTimeDifference(long now, long then) {
        // Integer division truncates toward zero, so 36 hours gives 1, and the result is negative
        // when then lies after now.
        return (now - then) / (24L * 60 * 60 * 1000);
    }

    public static String getViewPaperTitle() {
        return "样例画刊";
    }

    public static String buildDetailUrl(String storyId, String galleryId) {
        // storyId "7" and galleryId "3" give BASE_URL + "api/story/7/?gallery_id=3"; both ids are
        // inserted as given.
        return ApiConfig.BASE_URL + "api/story/" + storyId + "/?gallery_id=" + galleryId;
    }

    // ---- views

    /** Shows the image's average colour ("#rrggbb") as the placeholder until it loads. */
    public static void setAverageColor(String ave, SimpleDraweeView view) {
        // With no colour or no view, the current placeholder stays.
        if (TextUtils.isEmpty(ave) || view == null) {
            return;
        }
        try {
            // A missing "#" is added, so "ff8800" becomes "#ff8800". Color.parseColor throws
            // IllegalArgumentException for an unknown colour; that is caught, and the old
            // placeholder stays.
            view.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor(ave.startsWith("#") ? ave : "#" + ave)));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void setPlaceholder(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    public static void applyImageAve(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    public static void applyAverageColor(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    public static void bindImageAverage(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    public static void showImageAve(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    public static void setPlaceholderColor(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    public static void loadPlaceholder(String ave, SimpleDraweeView view) { setAverageColor(ave, view); }

    /** The topic texts lie on the cover: white over a cover, black on the bare background. */
    public static void bindSubjectCover(String cover, YT_TextView title, YT_TextView info1, YT_TextView info2) {
        // The colour depends only on whether cover is null or empty, not on the cover image
        // itself.
        int color = UiUtils.getColor(TextUtils.isEmpty(cover) ? R.color.color_000000 : R.color.color_ffffff);
        title.setTextColor(color);
        info1.setTextColor(color);
        info2.setTextColor(color);
    }

    /** Yes/no dialog on the current activity; onCancel may be null. */
    public static void showConfirmDialog(String okText, final View.OnClickListener onOk, String cancelText,
                                         final View.OnClickListener onCancel) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is BUTTON_POSITIVE or BUTTON_NEGATIVE; the positive button maps to onOk
                // and any other button to onCancel.
                View.OnClickListener l = which == DialogInterface.BUTTON_POSITIVE ? onOk : onCancel;
                if (l != null) {
                    // The dialog's own button is passed to the listener as the clicked View.
                    l.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
        // The message is okText followed by a full-width question mark, and UiUtils must have a
        // current activity to show the dialog on.
        new AlertDialog.Builder(UiUtils.getCurrentActivity())
                .setMessage(okText + "？")
                .setPositiveButton(okText, listener)
                .setNegativeButton(cancelText, listener)
                .show();
    }

    public static void showDialog(String okText, View.OnClickListener onOk, String cancelText, View.OnClickListener onCancel) {
        showConfirmDialog(okText, onOk, cancelText, onCancel);
    }

    // ---- pages

    public static void openSubject(String url, String title, String cover, String id) {
        // Each argument goes into the map under its key; a null argument is put in as null.
        Map<String, String> extras = new HashMap<>();
        extras.put("id", id);
        extras.put("title", title);
        extras.put("cover", cover);
        extras.put("loadUrl", url);
        UiUtils.startActivity(TopicActivity.class, extras);
    }

    public static void openTopic(String url, String title, String cover, String id) {
        openSubject(url, title, cover, id);
    }

    /** Opens the search screen on keyword; pagerIndex 0 images, 1 stories, 2 accounts. */
    public static void search(String keyword, int pagerIndex) {
        Map<String, String> extras = new HashMap<>();
        extras.put("key", keyword);
        // pagerIndex goes into the map as its decimal text, since the map holds only strings.
        extras.put("pagerIndex", String.valueOf(pagerIndex));
        UiUtils.startActivity(SearchActivity.class, extras);
    }

    // ---- the user's toggles: on = the state wanted; the reply's data.total is the new count

    private static void toggle(String path, boolean on, RequestParams params, final ResultCallback callback) {
        // On sends status "1" and off sends "0"; this is put into the caller's params before
        // posting.
        params.put("status", on ? "1" : "0");
        // The reply is read in saveJson, and onSuccess does nothing, so results reach the callback
        // through onError or saveJson.
        HttpClient.post(ApiConfig.BASE_URL + path, params, null, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object bean) {
            }

            @Override
            public void onError(String message) {
                Logger.error(message);
                callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String json) {
                int total;
                try {
                    JSONObject reply = new JSONObject(json);
                    // optInt returns 0 when "success" is missing, so only an explicit 1 counts as
                    // success.
                    if (reply.optInt("success") != 1) {
                        callback.onSuccessResult(false);
                        return;
                    }
                    // getJSONObject throws when "data" is missing, which reports false; a missing
                    // "total" reads as 0.
                    total = reply.getJSONObject("data").optInt("total");
                } catch (Exception e) {
                    callback.onSuccessResult(false);
                    return;
                }
                // The callbacks run outside the try, so an exception thrown inside them does not
                // turn into a second onSuccessResult(false).
                callback.onSuccessResult(true);
                callback.successTotal(total);
            }
        });
    }

    public static void inspireStory(String storyId, boolean on, ResultCallback callback) {
        // storyId is inserted into the path as given, for example "api/story/7/inspire/".
        toggle("api/story/" + storyId + "/inspire/", on, RequestParams.create(), callback);
    }

    public static void collectStory(String storyId, boolean on, ResultCallback callback) {
        toggle("api/story/" + storyId + "/collect/", on, RequestParams.create(), callback);
    }

    public static void setCollected(String storyId, boolean on, ResultCallback callback) {
        collectStory(storyId, on, callback);
    }

    public static void toggleCollect(String pictureId, String dbRefInfo, boolean on, ResultCallback callback) {
        RequestParams params = RequestParams.create();
        // Picture collection also sends db_ref_info, as "" when dbRefInfo is null.
        params.put("db_ref_info", StringUtils.clean(dbRefInfo));
        toggle("api/picture/" + pictureId + "/collect/", on, params, callback);
    }

    public static void subscribe(String userId, boolean on, ResultCallback callback) {
        toggle("api/member/" + userId + "/subscribe/", on, RequestParams.create(), callback);
    }

    public static void subscribeUser(String userId, boolean on, ResultCallback callback) {
        subscribe(userId, on, callback);
    }

    public static void setSubscribe(String userId, boolean on, ResultCallback callback) {
        subscribe(userId, on, callback);
    }

    public static void subscribeTag(String tagId, boolean on, ResultCallback callback) {
        // Tag subscriptions use the picture tag path, not the member path that subscribe uses.
        toggle("api/picture/tag/" + tagId + "/subscribe/", on, RequestParams.create(), callback);
    }
}
