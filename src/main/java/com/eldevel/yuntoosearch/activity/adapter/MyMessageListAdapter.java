/*
 * Loads the user's messages from the member message endpoint, drops message types the adapter does
 * not render, and binds each message to a row showing avatar, names, time and text. The constructor
 * starts the first request (offset 0, pageSize items) through loadFirstPage and only then sets the
 * header and footer, which is why every use of footView checks for null. loadMore appends pages of
 * pageStep items starting at loadedCount, and uses the inherited enabled flag so that only one
 * request runs at a time. Tapping a row opens an account, story or comment screen chosen by
 * message_type, and onRetry repeats the first-page request.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.CommentActivity;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.MyMessageListBean;
import com.eldevel.yuntoosearch.bean.UserInfo;
import com.eldevel.yuntoosearch.bean.parser.MyMessageBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageListAdapter extends BaseRecyclerViewAdapter {

    private List<MyMessageListBean.DataEntity> messageList;
    private String apiUrl = ApiConfig.BASE_URL + "api/member/message/";
    /**
     * Server offset for the next page. It is counted before filtering, so it follows server
     * positions rather than list size: 10 after the first page, then 17, 24 and so on.
     */
    private int loadedCount = 0;
    /**
     * Number of items asked for in each request after the first.
     */
    private int pageStep = 7;
    /**
     * Size of the first page; loadMore also compares loadedCount against it before fetching more.
     */
    private int pageSize = 10;

    public MyMessageListAdapter() {
        // 获取数据
        loadFirstPage();
        // Only writes the application start time to the log; it has no effect on the list.
        Logger.log("  time  -->  " + (BaseApplication.getStartTime()));

        //set header view
        View headView = UiUtils.inflate(R.layout.nullview);
        setHeadView(headView);

        //set loading footer view
        View footView = UiUtils.inflate(R.layout.item_foot_loadingview);
        setFootView(footView);
    }

    /**
     * 加载历史消息的某一页
     */
    private void loadFirstPage() {
        // 需要loading时
        if (null != footView)
            footView.setVisibility(View.VISIBLE);
        // API
        HttpClient.requestAndParse(apiUrl, UserInfo.class, RequestParams.ofPage("0", "" + pageSize), new MyMessageBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void saveJson(String json) {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            MyMessageListBean bean = (MyMessageListBean) obj;
                            // Only a success value of 1 replaces the list; any other value just
                            // hides the loading footer.
                            if (1 == bean.success) {
                                messageList = bean.data;
                                if (null != messageList) {
                                    // Set to the number the server returned, before filtering, so
                                    // a full first page starts later pages at offset 10.
                                    loadedCount = messageList.size();

                                    // Removes unsupported types in place and steps i back after
                                    // each removal, so the element that moves into slot i is still
                                    // checked. For types [1, 4, 2]: index 1 (type 4) is removed, i
                                    // returns to 0, and the next pass checks type 2 at index 1.
                                    // Types 1, 2, 3, 5, 6, 7, 8, 9, 10 and 20 are kept.
                                    for (int i = 0; i < messageList.size(); i++) {
                                        int mType = messageList.get(i).message_type;
                                        if (mType == 1 || mType == 2 || mType == 3 || mType == 5 || mType == 6 || mType == 7 || mType == 8 || mType == 9 || mType == 10 || mType == 20)
                                            continue;
                                        else {
                                            messageList.remove(i);
                                            i--;
                                        }
                                    }
                                    // notify
                                    notifyDataSetChanged();
                                    if (loadedCount < pageSize && null != footView)
                                        footView.setVisibility(View.GONE);
                                }
                            } else {
                                if (null != footView) {
                                    footView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including a failed cast of the parsed object, leaves
                            // the list unchanged and only hides the footer.
                            if (null != footView) {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.logError(msg);
                        if (null != footView) {
                            footView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected ViewHolder wrapViewHolder(View convertView) {
        return new MessageViewHolder(convertView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_messagelist);
    }

    @Override
    protected int getDataItemType(int position) {
        // Every data row reports the same view type, so all messages share the item_messagelist
        // layout.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, int position, int type) {
        try {
            final MessageViewHolder viewHolder = (MessageViewHolder) holder;
            // position is used directly as an index into messageList.
            final MyMessageListBean.DataEntity entity = messageList.get(position);
            if (null != entity) {
                String title = "", info = "";

                // 点击是否已读
                if (1 == entity.is_new) {
                    viewHolder.layoutView.setSelected(true);
                    viewHolder.avatarView.setSelected(true);
                } else {
                    viewHolder.layoutView.setSelected(false);
                    viewHolder.avatarView.setSelected(false);
                }

                //设置日期
                viewHolder.timeView.setText(UiUtils.formatText(UserManager.formatTime(entity.update_time)));

                // 消息内容
                if (10 == entity.message_type) {
                    // Type 10 shows a fixed local image, a blank title line and the recommendation
                    // text; it skips the user block below.
                    String typeText = "恭喜！你的故事《" + StringUtils.safeString(entity.story_title) + "》被编辑推荐到首页啦";
                    info = " ";
                    // 图片
                    ImageLoader.load("res://com.eldevel.yuntoosearch/" + R.drawable.message_system_avatar, viewHolder.avatarView);
                    // mark
                    viewHolder.titleView.setText(UiUtils.formatText(info));
                    // detail，类型 + TITLE
                    viewHolder.infoView.setText(UiUtils.formatText(typeText));
                } else {
                    if (6 == entity.message_type) {
                        info = "";
                        title = "";
                    } else if (3 == entity.message_type) {
                        // This text stays only if no user data is found below; both user branches
                        // overwrite infoView with info + " " + title, and title repeats the same
                        // phrase.
                        viewHolder.infoView.setText(UiUtils.formatText("关注了你"));
                        info = "";
                        title = "关注了你";
                    } else {
                        // info holds the action phrase with the story title, and for the
                        // comment-type cases 7, 8, 9 and for 20 title holds comment_text. Any type
                        // not listed leaves both empty.
                        switch (entity.message_type) {
                            case 1:
                                info = "点亮了你的故事《" + StringUtils.safeString(entity.story_title) + "》";
                                break;
                            case 2:
                                info = "分享了你的故事《" + StringUtils.safeString(entity.story_title) + "》";
                                break;
                            case 5:
                                info = "收藏了你的故事《" + StringUtils.safeString(entity.story_title) + "》";
                                break;
                            case 7:
                                info = "在你的《" + StringUtils.safeString(entity.story_title) + "》发表感想：";
                                title = StringUtils.safeString(entity.comment_text);
                                break;
                            case 8:
                                info = "回复了你在《" + StringUtils.safeString(entity.story_title) + "》的感想：";
                                title = StringUtils.safeString(entity.comment_text);
                                break;
                            case 9:
                                info = "点亮了你在《" + StringUtils.safeString(entity.story_title) + "》的感想：";
                                title = StringUtils.safeString(entity.comment_text);
                                break;
                            case 20:
                                info = "你订阅的 " + StringUtils.safeString(entity.user_nickname) + " 发布了新故事《" + StringUtils.safeString(entity.story_title) + "》";
                                title = StringUtils.safeString(entity.comment_text);
                                break;
                            default:
                                break;
                        }
                        // Placeholder detail text; it is replaced below when the message carries
                        // user data.
                        viewHolder.infoView.setText(UiUtils.formatText(title));
                    }

                    // A separate try, so a failure while filling in user fields still lets the
                    // click listener below be attached.
                    try {
                        // 赋值
                        if (null != entity.user_array && entity.user_array.size() >= 1) {
                            // 图片
                            ImageLoader.load(entity.user_array.get(0).user_avatar, viewHolder.avatarView);
                            // The first user supplies the avatar and name; if there are two or
                            // more, the second name and user_count are added. Example: users A and
                            // B with user_count 5 give "A、 B 等5人".
                            String userTxt = StringUtils.safeString(entity.user_array.get(0).user_nickname);

                            // mark
                            if (entity.user_array.size() >= 2) {
                                userTxt = userTxt + "、 " + StringUtils.safeString(entity.user_array.get(1).user_nickname)
                                        + " 等" + entity.user_count + "人"
                                ;
                            }
                            viewHolder.titleView.setText(UiUtils.formatText(userTxt));
                            // detail，类型 + TITLE
                            viewHolder.infoView.setText(UiUtils.formatText(info + " " + title));
                        } else if (!TextUtils.isEmpty(entity.user_avatar) && !TextUtils.isEmpty(entity.user_nickname)) {
                            // 图片
                            ImageLoader.load(entity.user_avatar, viewHolder.avatarView);
                            // mark
                            viewHolder.titleView.setText(UiUtils.formatText(StringUtils.safeString(entity.user_nickname)));
                            // detail，类型 + TITLE
                            viewHolder.infoView.setText(UiUtils.formatText(info + " " + title));
                        } else {

                            // With no user data, the avatar and title are cleared, and infoView
                            // keeps the text set above.
                            ImageLoader.load("", viewHolder.avatarView);
                            viewHolder.titleView.setText(UiUtils.formatText(""));
                        }
                    } catch (Exception e) {

                    }
                }

            }
            // A new listener is set on each bind, replacing the one from the holder's previous
            // item; the null check runs when the row is clicked.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != entity) {
                        int messageType = entity.message_type;
                        if (messageType == 6) {
                            Map<String, String> map = new HashMap<>();
                            map.put("id", "" + entity.gallery_id);
                            map.put("name", StringUtils.safeString(entity.gallery_title));
                            map.put("enName", "");
                            map.put("description", "");
                            map.put("cover", "");
                        } else if (messageType == 3) {
                            // A follow message (type 3) opens the follower's account page with id,
                            // nickname and avatar.
                            Map<String, String> map = new HashMap<>();
                            map.put("id", "" + entity.user_id);
                            map.put("name", StringUtils.safeString(entity.user_nickname));
                            map.put("cover", entity.user_avatar);
                            UiUtils.startActivity(AccountHomeActivity_reverse.class, map);
                        } else if (messageType == 1 || messageType == 2 || messageType == 5 || messageType == 20) {
                            // Like, share, collect and new-story messages open the story detail
                            // page by storyId.
                            Map<String, String> map = new HashMap<>();
                            map.put("storyId", "" + entity.story_id);
                            UiUtils.startActivity(DetailActivity_revise.class, map);
                        } else if (messageType == 7 || messageType == 8 || messageType == 9) {
                            // Comment messages open the comment screen with every extra as a
                            // string; the story title goes under both storyContent and storyTitle.
                            Intent intent = new Intent();
                            intent.putExtra("storyId", "" + entity.story_id);
                            intent.putExtra("storyContent", StringUtils.safeString(entity.story_title));
                            intent.putExtra("storyCommentId", "" + entity.comment_id);
                            intent.putExtra("storyTitle", StringUtils.safeString(entity.story_title));
                            intent.putExtra("itemCount", "");

                            UiUtils.startActivityWithIntent(CommentActivity.class, intent);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // Reports zero rows until the first page has been stored.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public void loadMore() {
        // 目前加载消息少于“分页总数”时不启动第二次的获取
        if (loadedCount < pageSize)
            return;
        // 列表为空
        if (null == messageList) {
            // No first page yet: only load-more is re-enabled and no request is made.
            setLoadMoreEnabled(true);
        } else if (!enabled) {
            // enabled marks a request in flight and blocks another until it is cleared, and
            // loadMoreEnabled stays false until setLoadMoreEnabled(true) is called.
            enabled = true;
            loadMoreEnabled = false;

            // loading view
            if (null != footView) {
                footView.setVisibility(View.VISIBLE);
            }
            // API
            HttpClient.requestAndParse(apiUrl, UserInfo.class,
                    RequestParams.ofPage(loadedCount + "", pageStep + ""), new MyMessageBeanParser(),
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void saveJson(String json) {
                            // The in-flight flag is cleared as soon as the raw response arrives.
                            enabled = false;
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                MyMessageListBean bean = (MyMessageListBean) obj;
                                if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
                                    // Moves forward by pageStep even if fewer items came back or
                                    // some are filtered out.
                                    loadedCount = loadedCount + pageStep;
                                    for (int i = 0; i < bean.data.size(); i++) {
                                        int mType = bean.data.get(i).message_type;
                                        // Later pages keep the same types as the first page, using
                                        // the same in-place removal.
                                        if (mType == 1 || mType == 2 || mType == 3 || mType == 5 || mType == 6 || mType == 7 || mType == 8 || mType == 9 || mType == 10 || mType == 20)
                                            continue;
                                        else {
                                            bean.data.remove(i);
                                            i--;
                                        }
                                    }
                                    // Adds one to the current size to skip the header row that
                                    // comes before the data. With 8 messages, the new rows start
                                    // at adapter position 9.
                                    int curSize = messageList.size() + 1;
                                    messageList.addAll(bean.data);
                                    notifyItemRangeInserted(curSize, bean.data.size());
                                } else {
                                    // On a failed or empty reply, load-more is re-enabled and the
                                    // footer is hidden, but only while the adapter is attached to a
                                    // RecyclerView.
                                    setLoadMoreEnabled(true);
                                    if (null != footView && null != recyclerView) {
                                        footView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setLoadMoreEnabled(true);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            enabled = false;
                            Logger.logError(msg);
                            // After a network error, load-more is re-enabled so the next scroll
                            // can try again.
                            setLoadMoreEnabled(true);
                        }
                    });
        }
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then repeats the first-page request, which replaces the whole
        // list.
        showLoading();
        loadFirstPage();
    }

    private class MessageViewHolder extends ViewHolder {
        private View layoutView;
        private SimpleDraweeView avatarView;
        private TextView timeView;
        private TextView titleView;
        private TextView infoView;

        public MessageViewHolder(View convertView) {
            super(convertView);
            // The item view's tag must hold an Integer when the holder is built; a missing or
            // non-integer tag throws here.
            int position = (int) convertView.getTag();
            layoutView = convertView.findViewById(R.id.itemMessageLayout);

            avatarView = (SimpleDraweeView) convertView.findViewById(R.id.itemMessageImage);

            titleView = (TextView) convertView.findViewById(R.id.itemMessageTitle);

            timeView = (TextView) convertView.findViewById(R.id.itemMessageTime);

            infoView = (TextView) convertView.findViewById(R.id.itemMessageInfo);
        }
    }
}
