// Stand-in for Umeng feedback's FeedbackFragment (not served): shows the conversation and adds the user's replies locally.
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {
    private static final String KEY_ID = "conversation_id";

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final FeedbackAgent agent = new FeedbackAgent(context);
        String id = getArguments() != null ? getArguments().getString(KEY_ID) : null;
        final Conversation conversation = id != null ? new Conversation(context, id) : agent.getDefaultConversation();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView messages = new TextView(context);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        input.setHint("请输入反馈内容");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(send);
        root.addView(bar);

        show(messages, agent, conversation);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    conversation.addUserReply(text);
                    input.setText("");
                    show(messages, agent, conversation);
                }
            }
        });
        return root;
    }

    /**
     * Only the welcome text and the user's own replies, read back from shared preferences, are
     * shown. Unlike Umeng's fragment, no developer replies ever appear here, since nothing is
     * synced with a server.
     */
    private void show(TextView messages, FeedbackAgent agent, Conversation conversation) {
        StringBuilder text = new StringBuilder(agent.getWelcomeInfo());
        for (String reply : conversation.getReplyList()) {
            text.append("\n\n").append(reply);
        }
        messages.setText(text);
    }
}
