/*
 * Shows the comment list for one story and opens the comment editor, either for a new comment from
 * the bottom button or for a reply to an existing comment. Story data arrives as intent extras and
 * is passed to the list adapter and to every edit pop view. The adapter reports back through a
 * callback that can open a reply editor and refresh the count in the title bar. While the screen
 * is in the foreground it also receives EventBus events that scroll the list or open a reply
 * editor.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.CommentListAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.event.ScrollToPositionEvent;
import com.eldevel.yuntoosearch.event.TextHolder;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.CommentEditPopView;
import com.eldevel.yuntoosearch.view.CommentItemPopView;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends BaseActivity {
    private boolean byDetailActivity;
    private String storyId;
    private String storyTitle;
    private String storyContent;
    private String storyCommentId;//评论编号

    private CommentListAdapter commentAdapter;//适配器
    private RecyclerView commentListView;//评论列表

    private YT_TextView openCommentButton;// 说点感想...
    /**
     * Comment type codes for the edit pop view: the open type starts a new comment with reply id
     * "0", the reply type answers an existing comment.
     */
    private final String openType = "1";
    private final String replyType = "2";

    /**
     * Initial count string from the intent; it is replaced in the title whenever the adapter
     * callback reports a valid count.
     */
    private String itemCount;
    private TextView titleCountView;//评论条数

    /**
     * Created on first use and then reused for every edit pop view this screen opens.
     */
    private ContinueCallback replyCallback;

    @Override
    protected void initData() {
        // A missing extra leaves its field null and byDetailActivity false; exceptions are caught,
        // so a bad intent only leaves fields unset.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                storyId = intent.getStringExtra("storyId");
                storyTitle = intent.getStringExtra("storyTitle");
                itemCount = intent.getStringExtra("itemCount");
                storyContent = intent.getStringExtra("storyContent");
                storyCommentId = intent.getStringExtra("storyCommentId");
                byDetailActivity = intent.getBooleanExtra("byDetailActivity", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_comment);
    }

    @Override
    protected void initView() {
        // The title bar must be set up before the adapter exists, because the adapter callback
        // writes into titleCountView.
        initTitleBar();
        initOpenButton();
        commentListView = (RecyclerView) findViewById(R.id.commentList);
        // The adapter gets the story fields read from the intent, so readIntentExtras must have
        // run before this point.
        commentAdapter = new CommentListAdapter(storyId, storyTitle, storyContent, byDetailActivity, new ContinueCallback() {
            @Override
            public void continueRunnable(Map<String, String> paramsMap) {
                try {
                    // A non-empty targetCommentId means the adapter asks for a reply editor; an
                    // empty or missing one skips straight to the count update.
                    String replyCommentId = paramsMap.get("targetCommentId");
                    if (!TextUtils.isEmpty(replyCommentId)) {
                        // The literal "2" is the same code as replyType.
                        showEditPopView("2", storyId, replyCommentId, storyCommentId);
                    }
                    String count = paramsMap.get("itemCount");
                    try {
                        // A missing count makes parseInt throw NumberFormatException, which is
                        // caught, so the title keeps its old value. A negative number is also
                        // ignored. For example "12" shows 12 and makes the brackets visible.
                        int number = Integer.parseInt(count);
                        if (number >= 0 && titleCountView != null) {
                            titleCountView.setText(UiUtils.formatText(number + ""));
                            setCountVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // RecyclerViewUtils attaches the adapter to the list.
        RecyclerViewUtils.initRecyclerView(commentListView, commentAdapter);
    }

    private void initOpenButton() {
        openCommentButton = (YT_TextView) findViewById(R.id.commentButton_open);
        openCommentButton.setText(UiUtils.formatText("说点感想..."));
        openCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new top-level comment is sent with reply id "0" and the open type.
                showEditPopView(openType, storyId, "0", storyCommentId);
            }
        });
    }

    private void showEditPopView(String commentType, String storyId, String replyCommentId, String storyCommentId) {
        if (replyCallback == null) {
            replyCallback = new ContinueCallback() {
                @Override
                public void continueRunnable(Map<String, String> paramsMap) {
                    if (commentAdapter != null) {
                        // When a posted comment completes, the adapter loads its first page again.
                        commentAdapter.loadFirstPage();
                    }
                }
            };
        }
        CommentEditPopView.showCommentPopView(commentType, storyId, replyCommentId, storyCommentId, replyCallback);

    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        View rightButton = findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(UiUtils.formatText("感想"));
        titleCountView = (TextView) findViewById(R.id.titleCount);
        // An empty or absent count hides the number together with both brackets, so no empty "()"
        // appears.
        if (!TextUtils.isEmpty(itemCount)) { //设置条数
            titleCountView.setText(UiUtils.formatText(itemCount));
            setCountVisibility(View.VISIBLE);
        } else {
            setCountVisibility(View.GONE);
        }
    }

    /**
     * 设置评论条数显示状态
     */
    private void setCountVisibility(int visibility) {
        // The count, its brackets and titleCountView are shown or hidden together so they never
        // get out of step.
        findViewById(R.id.leftBracket).setVisibility(visibility);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both static pop windows so they do not stay on screen after this activity is
        // gone.
        try {
            CommentEditPopView.closeWindow();
            CommentItemPopView.closeWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events only arrive while this
        // screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToPositionEvent event) {
        // The position from the event is passed to the adapter as the scroll target.
        int position = event.getPosition();
        commentAdapter.scrollToPosition(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextHolder textHolder) {
        // The event text is taken as the id of the comment being replied to.
        String replyCommentId = textHolder.text;
        showEditPopView(replyType, storyId, replyCommentId, storyCommentId);
    }
}
