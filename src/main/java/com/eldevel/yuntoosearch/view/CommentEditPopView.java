/*
 * The static dialog field holds at most one editor at a time. Each call first closes any previous
 * editor, then builds a horizontal box with a growing EditText and a 发送 label, and shows it at the
 * bottom with the keyboard open. Pressing the label posts the text with HttpClient. The outcome is
 * read in saveJson; success closes the editor through closeWindow and then runs the callback.
 */
package com.eldevel.yuntoosearch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The comment editor at the bottom of the comments page. Type "1" writes a comment on the story,
 * type "2" a reply to comment replyCommentId. 发送 posts it to api/story/{storyId}/comment/; on
 * success the editor closes and the callback runs so the list reloads.
 */
public class CommentEditPopView {
    private static Dialog dialog;

    public static void showCommentPopView(final String commentType, final String storyId, final String replyCommentId,
                                          String storyCommentId, final ContinueCallback callback) {
        Activity activity = UiUtils.getCurrentActivity();
        // Without a current activity nothing happens at all, not even the login redirect.
        if (activity == null) return;
        if (!UserManager.isLogin()) {
            // A user who is not logged in is sent to LoginActivity; no editor is shown and the
            // callback never runs.
            UiUtils.startActivity(LoginActivity.class, new Intent());
            return;
        }
        // The field is static, so the old editor must be closed first; otherwise a second call
        // would stack a new dialog over one that can no longer be reached.
        closeWindow();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = UiUtils.dpToPx(10);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.BOTTOM);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);

        final EditText input = new EditText(activity);
        // Only commentType "2" gets the reply hint; any other value, null included, gets the
        // comment hint.
        input.setHint("2".equals(commentType) ? "回复..." : "说点感想...");
        input.setMinLines(2);
        input.setMaxLines(5);
        input.setGravity(Gravity.TOP);
        // Zero width with weight 1 gives the input all the width the send label leaves free.
        box.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final TextView send = new TextView(activity);
        send.setText("发送");
        send.setTextSize(15);
        send.setPadding(pad, pad, 0, pad);
        box.addView(send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and sends nothing.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    UiUtils.showToast("请输入内容");
                    return;
                }
                // The label stays disabled while the request runs so one tap gives one post; both
                // onError and saveJson enable it again.
                send.setEnabled(false);
                RequestParams params = RequestParams.create();
                params.put("comment_type", commentType);
                params.put("comment_text", text);
                // An empty or null reply id is sent as "0", as for a plain story comment of type
                // "1".
                params.put("reply_comment_id", TextUtils.isEmpty(replyCommentId) ? "0" : replyCommentId);
                HttpClient.post(ApiConfig.BASE_URL + "api/story/" + storyId + "/comment/", params, null,
                        new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {
                            }

                            @Override
                            public void onError(String msg) {
                                send.setEnabled(true);
                                Logger.error(msg);
                                UiUtils.showToast("发送失败");
                            }

                            @Override
                            public void saveJson(String json) {
                                send.setEnabled(true);
                                // A body that is not JSON only prints a stack trace; the editor
                                // stays open with no toast, and the label is already enabled
                                // again.
                                try {
                                    JSONObject result = new JSONObject(json);
                                    // optInt yields 0 when "success" is missing, so such a reply
                                    // takes the error branch and shows error_message, or "发送失败" if
                                    // that is absent too.
                                    if (result.optInt("success") == 1) {
                                        UiUtils.showToast("发送成功");
                                        closeWindow();
                                        // The callback receives an empty map; only the call itself
                                        // matters to it.
                                        if (callback != null) callback.continueRunnable(new HashMap<String, String>());
                                    } else {
                                        UiUtils.showToast(result.optString("error_message", "发送失败"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });

        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // STATE_VISIBLE opens the keyboard with the dialog, and ADJUST_RESIZE shrinks the
            // window so the bottom-pinned editor sits above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.show();
        // Focus is requested after show() so the cursor lands in the field the keyboard types
        // into.
        input.requestFocus();
    }

    public static void closeWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later call starts fresh;
        // repeated calls do nothing further.
        dialog = null;
    }
}
