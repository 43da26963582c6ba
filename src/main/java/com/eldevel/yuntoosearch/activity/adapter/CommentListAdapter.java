/*
 * Feeds a RecyclerView with a story's comments, fetched page by page from the new-comment
 * endpoint, and binds each row with avatar, nickname, time, text, light count and the first reply.
 * The constructor starts the first-page request, builds the header and sets the loading footer.
 * loadMore then fetches further pages, using loadedCount as the offset, and appends them to the
 * shared comments list. Row gestures send a light request, open the author's account page or open
 * the report screen. After the first page, the host receives the total comment count through the
 * ContinueCallback.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.TextHolder;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.CommentActivity;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.ReportCommentActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.CommentInspireInfoBean;
import com.eldevel.yuntoosearch.bean.CommentListBean;
import com.eldevel.yuntoosearch.bean.parser.CommentInspireInfoBeanParser;
import com.eldevel.yuntoosearch.bean.parser.CommentListBeanParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * headView, footView, recyclerView, enabled and loadMoreEnabled are not declared here and come
 * from BaseRecyclerViewAdapter; every data row uses the single view type 99.
 */
public class CommentListAdapter extends BaseRecyclerViewAdapter
{
    /**
     * Holder of the row bound most recently.
     */
    private StoryCommentViewHolder viewHolder;
    private ContinueCallback callback;
    private String storyTitle;
    private String headerContent;
    private View commentHeader;
    /**
     * Loaded comments in display order. Null until the first page succeeds, then replaced by that
     * page and extended in place by loadMore.
     */
    private List<CommentListBean.DataEntity> comments;
    /**
     * First reply of the row bound most recently.
     */
    private CommentListBean.DataEntity.ReplyCommentListEntity currentReply;
    /**
     * Comment of the row bound most recently; openCommentAuthor only proceeds while it is non-null.
     */
    private CommentListBean.DataEntity currentComment;
    /**
     * Start offset for the next page request: set to firstPageSize after the first page and raised
     * by pageSize after each further page, e.g. 10, 17, 24.
     */
    private int loadedCount = 0;
    /**
     * Rows per page after the first; also passed to the detail screen as limit.
     */
    private int pageSize = 7;
    private String storyId;
    /**
     * Rows requested by the first page; loadMore does nothing until loadedCount has reached this
     * value.
     */
    private int firstPageSize = 10;

    /**
     * Builds the paged comment-list address for one story, e.g. story 42 gives BASE_URL followed
     * by api/story/42/new_comment/.
     */
    private String buildNewCommentUrl(String storyId)
    {
        return ApiConfig.BASE_URL + "api/story/" + storyId + "/new_comment/";
    }


    /**
     * The first-page request starts before initHeader and setFootView run, which is why every
     * footView access in its callbacks is null-checked.
     */
    public CommentListAdapter(String storyId, String storyTitle, String headerContent, final boolean canOpenDetail,ContinueCallback callback)
    {
        this.storyId = storyId;
        this.storyTitle = storyTitle;
        this.headerContent = headerContent;
        this.callback = callback;
        loadFirstPage();
        Logger.log("  time  -->  " + BaseApplication.getTime());
        initHeader();
        if (headView != null)
        {
            headView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A header tap opens the detail screen only when canOpenDetail is false; when
                    // it is true the listener does nothing.
                    if (!canOpenDetail)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("storyId", storyId + "");
                        intent.putExtra("isStoryList", false);
                        // Joins each loaded comment's story_id with a trailing comma, e.g. ids 5
                        // and 8 give "5,8,"; while comments is null no ids are added.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; comments != null && i < comments.size(); i++)
                        {
                            sb.append(comments.get(i).story_id + ",");
                        }
                        intent.putExtra("storyIdList",sb.toString());
                        intent.putExtra("limit",pageSize);
                        intent.putExtra("style","1");
                        UiUtils.startActivity(DetailActivity_revise.class,intent);
                    }
                }
            });
        }
        // The footer is the loading indicator that the request callbacks show and hide.
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
    }


    /**
     * Inflates a header with the story title in book-title marks and the header text, and hides
     * the hot-comment block; ll_new_comment is left for the first page to reveal.
     */
    private void initHeader()
    {
        commentHeader = UiUtils.inflate(R.layout.item_comment_head);
        ((TextView) commentHeader.findViewById(R.id.itemCommentHeadName)).setText(UiUtils.formatText("———— 《" + storyTitle + "》"));
        ((TextView) commentHeader.findViewById(R.id.itemCommentHeadContent)).setText(UiUtils.formatText(headerContent));
        ((LinearLayout) commentHeader.findViewById(R.id.ll_hot_comment)).setVisibility(View.GONE);
        setHeadView(commentHeader);
    }

    /**
     * Loads the first page of comments.
     */
    public void loadFirstPage()
    {
        // With no story id no request is sent, and the list stays empty.
        if (!TextUtils.isEmpty(storyId))
        {
            if (footView != null)
            {
                footView.setVisibility(View.VISIBLE);
            }
            HttpClient.get(buildNewCommentUrl(storyId), CommentActivity.class, RequestParams.forPage("0", "" + firstPageSize), new CommentListBeanParser(), new HttpClient.ResponseCallback()
            {
                @Override
                public void onSuccess(Object response)
                {
                    try
                    {
                        CommentListBean commentListBean = (CommentListBean) response;
                        // Only a success value of 1 is accepted; any other value, and any
                        // exception from the cast or the binding below, hides the footer.
                        if (1 == commentListBean.success)
                        {
                            // Replaces the list rather than appending to it, so onRetry reloads
                            // from scratch.
                            comments = commentListBean.data;
                            if (comments != null)
                            {
                                // Records the requested size rather than the number of rows
                                // returned, so loadMore's next request starts at offset 10
                                // whatever this page held.
                                loadedCount = firstPageSize;
                                notifyDataSetChanged();
                                if (comments.size() < firstPageSize)
                                {
                                    if (footView != null)
                                        footView.setVisibility(View.GONE);
                                }
                            }
                            // The new-comment label in the header stays hidden unless at least one
                            // comment arrived.
                            LinearLayout new_ll = (LinearLayout) getHeadView().findViewById(R.id.ll_new_comment);
                            if (comments != null && comments.size() > 0)
                            {
                                new_ll.setVisibility(View.VISIBLE);
                            }
                            // total is the server's full comment count; it is passed to the host
                            // as a string under itemCount, e.g. 57 becomes "57".
                            int itemCount = commentListBean.total;
                            if (callback != null)
                            {

                                Map<String, String> params = new HashMap<String, String>();
                                params.put("itemCount", itemCount + "");
                                callback.continueRunnable(params);
                            }

                        }
                        else
                        {
                            if (footView != null)
                            {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex)
                    {
                        if (footView != null)
                        {
                            footView.setVisibility(View.GONE);
                        }
                    }

                }

                // A network failure only logs the message and hides the footer; comments keeps its
                // previous value.
                @Override
                public void onError(String msg)
                {
                    Logger.error(msg);
                    if (footView != null)
                    {
                        footView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void saveJson(String jsonData)
                {

                }
            });
        }
    }


    @Override
    protected ViewHolder wrapViewHolder(View convertView)
    {
        return new StoryCommentViewHolder(convertView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType)
    {
        return UiUtils.inflate(R.layout.item_comment_content);
    }

    /**
     * All data rows share one view type, so every row inflates item_comment_content and is wrapped
     * in a StoryCommentViewHolder.
     */
    @Override
    protected int getDataItemType(int dataPosition)
    {
        return 99;
    }


    /**
     * Opens the account page of the author at the given data index, passing id, nickname and
     * avatar as converted by UserManager.toText. An index outside comments throws, the exception
     * is only printed, and nothing opens.
     */
    public void openCommentAuthor(int position)
    {
        try
        {
            if (currentComment != null)
            {
                Map map = new HashMap();
                map.put("id", UserManager.toText(comments.get(position).user_id));
                map.put("name", UserManager.toText(comments.get(position).user_nickname));
                map.put("cover", UserManager.toText(comments.get(position).user_avatar));
                UiUtils.startActivityWithMap(AccountHomeActivity_reverse.class, map);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fills one row from comments at the data index and wires its listeners. The listeners capture
     * position, so they act on whatever comment sits at that index when clicked. Any exception
     * during binding is swallowed and leaves the row partly filled. The method always returns
     * false.
     */
    @Override
    protected boolean bindItem(ViewHolder holder, final int position, int dataItemType)
    {
        viewHolder = (StoryCommentViewHolder) holder;
        final StoryCommentViewHolder rowHolder = viewHolder;

        try
        {

            currentComment = comments.get(position);

            if (currentComment != null)
            {

                ImageLoader.load(currentComment.user_avatar, viewHolder.avatar);

                // Avatar taps go through the shared id switch, which routes itemCommentImage to
                // openCommentAuthor.
                setItemClickListener(viewHolder.avatar, position);

                int inspiredCount = currentComment.inspired_count;

                viewHolder.countText.setText(UiUtils.formatText(UserManager.formatCount(inspiredCount)));
                // The selected state of both count views mirrors whether the current user has lit
                // this comment. Both branches set it because holders are reused across rows.
                if (comments.get(position).is_inspired_comment)
                {
                    viewHolder.countText.setSelected(true);
                    viewHolder.countIcon.setSelected(true);
                }
                else
                {
                    viewHolder.countText.setSelected(false);
                    viewHolder.countIcon.setSelected(false);
                }
                viewHolder.lightLayout.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        // Lighting requires a login; without one the login screen opens and no
                        // request is sent.
                        if (!UserManager.isLoggedIn())
                        {
                            UiUtils.startActivity(LoginActivity.class, new Intent());
                            return;
                        }
                        if (comments == null || comments.size() == 0)
                        {
                            return;
                        }
                        final String commentId = comments.get(position).id + "";
                        // data中包含inspire字段，为说明该评论已被当前用户点过赞
                        boolean isInspired = comments.get(position).is_inspired_comment;
                        final CommentListBean.DataEntity lit = comments.get(position);
                        if(!TextUtils.isEmpty(commentId))
                        {
                            // A comment that is already lit only shows a toast; no request is ever
                            // sent to undo a light.
                            if (isInspired)
                            {
                                UiUtils.showToast("已经点亮了");
                                return;
                            }
                            // The flag is set before the request is sent, so a second tap while
                            // the request is in flight reaches the toast above instead of posting
                            // again.
                            comments.get(position).is_inspired_comment = !isInspired;
                            HttpClient.post(buildInspireUrl(commentId), RequestParams.create(), new CommentInspireInfoBeanParser(), new HttpClient.ResponseCallback()
                            {
                                @Override
                                public void onSuccess(Object response)
                                {

                                    try
                                    {
                                        CommentInspireInfoBean inspireInfoBean = (CommentInspireInfoBean) response;
                                        // On success the count is raised locally by one, e.g. 4
                                        // becomes 5, instead of being re-read from the server, and
                                        // the whole list is then refreshed.
                                        if (1 == inspireInfoBean.success)
                                        {
                                            comments.get(position).is_inspired_comment = true;
                                            int count=comments.get(position).inspired_count+1;
                                            comments.get(position).inspired_count=count;
                                            rowHolder.countText.setText(UiUtils.formatText(UserManager.formatCount(count)));
                                            rowHolder.countText.setSelected(true);
                                            rowHolder.countIcon.setSelected(true);
                                            notifyDataSetChanged();
                                        }
                                        else
                                        {
                                            // A rejected light shows the server's error_message as
                                            // a toast.
                                            UiUtils.showToast(inspireInfoBean.error_message);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String msg)
                                {
                                    lit.is_inspired_comment = false;
                                    Logger.error(msg);
                                }

                                @Override
                                public void saveJson(String jsonData)
                                {

                                }
                            });
                        }

                    }
                });
                viewHolder.titleText.setText(UiUtils.formatText(StringUtils.toDisplayText(currentComment.user_nickname)));
                viewHolder.timeText.setText(UiUtils.formatText(UserManager.formatTime(currentComment.create_time)));
                viewHolder.infoText.setText(UiUtils.formatText(StringUtils.toDisplayText(currentComment.comment_text)));
                // A long press on the comment opens the report screen for that comment's id;
                // returning false leaves the long press unconsumed.
                viewHolder.commentRow.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("comment_id", comments.get(position).id + "");
                        UiUtils.startActivity(ReportCommentActivity.class, intent);
                        return false;
                    }
                });
                // A tap on the row asks the screen for a reply editor to this comment.
                viewHolder.commentRow.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("targetCommentId", comments.get(position).id + "");
                        callback.continueRunnable(params);
                    }
                });
                // Only the first reply is shown; a null or empty reply list hides the reply block.
                List<CommentListBean.DataEntity.ReplyCommentListEntity> list = currentComment.reply_comment_list;
                if (list != null)
                {
                    if (list.size() > 0)
                    {
                        viewHolder.replyLayout.setVisibility(View.VISIBLE);
                        currentReply = list.get(0);
                        // Builds "nickname:text", e.g. "Ann:hi". The spans below cover the
                        // nickname plus the colon, which is indices 0 to 4 in this example.
                        String s = StringUtils.toDisplayText(currentReply.user_nickname) + ":" + StringUtils.toDisplayText(currentReply.comment_text);
                        s = UiUtils.formatText(s);
                        SpannableString sp = new SpannableString(s);
                        // A clickable span with an empty onClick whose only visible effect is
                        // removing the underline from the nickname.
                        sp.setSpan(new ClickableSpan()
                        {
                            @Override
                            public void onClick(View widget)
                            {
                            }

                            @Override
                            public void updateDrawState(TextPaint ds)
                            {
                                ds.setUnderlineText(false);
                            }
                        }, 0, StringUtils.toDisplayText(currentReply.user_nickname).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Colors the same nickname-and-colon range with a fixed color.
                        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#349b99")), 0, StringUtils.toDisplayText(currentReply.user_nickname).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.replyInfoText.setText(sp);
                        // A long press on the reply opens the report screen for the reply shown in
                        // this row.
                        final CommentListBean.DataEntity.ReplyCommentListEntity rowReply = currentReply;
                        viewHolder.replyInfoText.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View v)
                            {

                                Intent intent = new Intent();
                                intent.putExtra("comment_id", "" + rowReply.id);
                                UiUtils.startActivity(ReportCommentActivity.class, intent);
                                return false;
                            }
                        });
                        viewHolder.replyInfoText.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        });

                    }
                    else
                    {
                        viewHolder.replyLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    viewHolder.replyLayout.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex)
        {

        }
        return false;
    }




    /**
     * Builds the light address for one comment, e.g. comment 7 gives BASE_URL followed by
     * api/comment/7/inspire/.
     */
    private static String buildInspireUrl(String commentId)
    {
        return ApiConfig.BASE_URL + "api/comment/" + commentId + "/inspire/";
    }

    /**
     * Counts data rows only, excluding header and footer; the count is zero until the first page
     * arrives.
     */
    @Override
    public int getDataCount()
    {
        return comments == null ? 0 : comments.size();
    }

    /**
     * Fetches the next page at offset loadedCount, e.g. start 10 with size 7, then start 17.
     * enabled serves as an in-flight guard: it is set before the request and cleared only in
     * onError or saveJson. loadMoreEnabled is switched off while the request is outstanding.
     */
    @Override
    public void loadMore()
    {
        if (loadedCount >= firstPageSize)
        {// only after the first page has loaded
            if (comments != null && !TextUtils.isEmpty(storyId))
            {
                if (!enabled)
                {
                    enabled = true;
                    loadMoreEnabled = false;
                    if (footView != null)
                    {
                        footView.setVisibility(View.VISIBLE);
                    }
                    HttpClient.get(buildNewCommentUrl(storyId), CommentActivity.class, RequestParams.forPage("" + loadedCount, "" + pageSize), new CommentListBeanParser(), new HttpClient.ResponseCallback()
                    {
                        @Override
                        public void onSuccess(Object response)
                        {

                            CommentListBean commentListBean = (CommentListBean) response;
                            if (1 == commentListBean.success && commentListBean.data != null && !commentListBean.data.isEmpty())
                            {
                                // Each appended page advances the offset by pageSize even if fewer
                                // rows came back.
                                loadedCount = loadedCount + pageSize;
                                // Inserted adapter positions start one past the old data size, the
                                // same one-row offset scrollToPosition adds; e.g. with 10 loaded
                                // rows the insertion starts at 11.
                                int positionStart = comments.size() + 1;
                                comments.addAll(commentListBean.data);
                                notifyItemRangeInserted(positionStart, commentListBean.data.size());
                            }
                            else
                            {
                                // A rejected, null or empty page re-enables load-more and hides the
                                // footer when a RecyclerView is attached.
                                setLoadMoreEnabled(true);
                                if (footView != null && recyclerView != null)
                                {
                                    footView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(String msg)
                        {
                            enabled = false;
                            Logger.error(msg);
                            setLoadMoreEnabled(true);
                        }

                        @Override
                        public void saveJson(String jsonData)
                        {
                            enabled = false;
                        }
                    });
                }

            }
            else
            {
                // Without loaded comments or a story id, no request is sent and load-more is
                // simply re-enabled.
                setLoadMoreEnabled(true);
            }
        }

    }

    /**
     * Shows the loading state and reruns the first-page request, which replaces comments.
     */
    @Override
    public void onRetry()
    {
        showLoading();
        loadFirstPage();
    }

    /**
     * Scrolls to a data index, adding one for every row except the last. E.g. with 10 comments,
     * index 3 scrolls to adapter position 4 while index 9 scrolls to 9. Indexes outside the list
     * are ignored, and comments must already be loaded.
     */
    public void scrollToPosition(int position)
    {
        if (position < 0 || position >= comments.size())
        {
            return;
        }
        if (position == comments.size() - 1)
        {
            recyclerView.smoothScrollToPosition(position);
        }
        else
        {
            recyclerView.smoothScrollToPosition(position + 1);
        }
    }


    /**
     * One listener serves several view ids: the avatar id opens the author's page, and the four
     * reply ids build a TextHolder carrying the position as text and pass it to the default
     * EventBus's c. Within this class only the avatar is registered.
     */
    private void setItemClickListener(View view, final int position)
    {
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.itemCommentImage:
                        openCommentAuthor(position);
                        break;
                    case R.id.itemReply_nickname:
                    case R.id.itemReply_targetNickname:
                    case R.id.itemReplyTime:
                    case R.id.itemReplyInfo:
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TextHolder(position + ""));
                        break;

                }
            }
        });
    }

    /**
     * Looks up the row's views by id once per inflated row. countText and countIcon are public;
     * the other fields are read only inside this adapter.
     */
    public class StoryCommentViewHolder extends ViewHolder
    {
        private RelativeLayout commentRow;


        private View commentLayout;
        private SimpleDraweeView avatar;
        private YT_TextView titleText;
        private YT_TextView replyInfoText;
        private FrameLayout replyLayout;

        private LinearLayout lightLayout;
        public YT_TextView countText;
        public ImageView countIcon;
        private YT_TextView timeText;
        private YT_TextView infoText;
        private RelativeLayout contentLayout;

        public StoryCommentViewHolder(View itemView)
        {
            super(itemView);
            // Casts the view's tag to int, so the inflated row must carry an Integer tag or the
            // cast fails; the value is not used afterwards.
            int position = (int) itemView.getTag();

            commentLayout = itemView.findViewById(R.id.itmeCommentLayout);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.itemCommentImage);
            titleText = (YT_TextView) itemView.findViewById(R.id.itemCommentTitle);
            replyInfoText=(YT_TextView)itemView.findViewById(R.id.itemCommentInfoReply);
            countText = (YT_TextView) itemView.findViewById(R.id.itemComment_count);
            countIcon = (ImageView) itemView.findViewById(R.id.itemComment_count_image);
            timeText = (YT_TextView) itemView.findViewById(R.id.itemCommentTime);
            infoText = (YT_TextView) itemView.findViewById(R.id.itemCommentInfo);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.itemCommentContent);
            replyLayout=(FrameLayout) itemView.findViewById(R.id.itemCommentReply);
            lightLayout = (LinearLayout) itemView.findViewById(R.id.itemCommentLight);
            commentRow= (RelativeLayout) itemView.findViewById(R.id.comment_rl);
        }
    }
}
