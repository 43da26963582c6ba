// Stand-in for Umeng feedback's Conversation (not served): the user's replies, kept locally.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.fb.FeedbackAgent;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final SharedPreferences prefs;
    private final String id;

    public Conversation(Context context, String id) {
        this.prefs = FeedbackAgent.prefs(context);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Gives the reply texts as plain strings, where Umeng's Conversation gives a list of Reply
     * objects.
     */
    public List<String> getReplyList() {
        JSONArray replies = read();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < replies.length(); i++) {
            list.add(replies.optString(i));
        }
        return list;
    }

    public void addUserReply(String text) {
        JSONArray replies = read().put(text);
        prefs.edit().putString("conversation_" + id, replies.toString()).apply();
        Log.i("UmengFeedback", "feedback kept locally in conversation " + id + ": " + text);
    }

    private JSONArray read() {
        try {
            return new JSONArray(prefs.getString("conversation_" + id, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
