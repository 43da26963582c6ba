// Stand-in for Umeng feedback (not served): feedback is kept locally in shared preferences, nothing is sent.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    public void setWelcomeInfo(String welcomeInfo) {
        prefs(context).edit().putString("welcome_info", welcomeInfo).apply();
    }

    public String getWelcomeInfo() {
        return prefs(context).getString("welcome_info", "");
    }

    public void closeAudioFeedback() {
        // feedback here is text only
    }

    public Conversation getDefaultConversation() {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("default_conversation", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_conversation", id).apply();
        }
        return new Conversation(context, id);
    }
}
