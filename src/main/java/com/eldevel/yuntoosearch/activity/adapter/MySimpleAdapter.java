/*
 * Drives the personal page list: a header row with avatar, an inspired count and an unread-message
 * badge, then three fixed rows whose titles come from string resources and whose bracketed counts
 * come from a MyInfoBean.DataEntity. Until updateInfo receives that entity, every row shows "(0)";
 * after that, bindItem reads the stored entity by row position. The header's views are shared
 * fields, filled either when the header's SimpleViewHolder is built or lazily by updateInfo, so
 * the two can happen in either order. Tapping the message icon opens the login screen or the
 * message screen, depending on login state.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.MyMessageActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.bean.MyInfoBean;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MySimpleAdapter extends BaseRecyclerViewAdapter {

    /**
     * Fixed row titles; their order (subscriptions, collections, published) must match the case
     * numbers in bindItem.
     */
    private List<String> titles = new ArrayList<>();

    private MyInfoBean.DataEntity userInfo;

    private SimpleDraweeView headImage;

    private TextView headCount;

    private TextView messageCountView;
    private View messageView;

    /**
     * Builds the three titles, then attaches the head layout as header and an empty layout as
     * footer, so getDataCount reports three data rows.
     */
    public MySimpleAdapter() {
        titles.add(UiUtils.getString(R.string.my_subscribeUser));
        titles.add(UiUtils.getString(R.string.my_collect));
        titles.add(UiUtils.getString(R.string.my_publish));

        setHeaderView(UiUtils.inflate(R.layout.item_myhead));
        setFooterView(UiUtils.inflate(R.layout.nullview));
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new SimpleViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_mypager);
    }

    /**
     * Every data row reports the same view type, so createItemView inflates the same row layout
     * for each.
     */
    @Override
    protected int getDataItemType(int position) {
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder viewHolder, int position, int viewType) {
        SimpleViewHolder simpleViewHolder = (SimpleViewHolder) viewHolder;
        // position indexes titles directly, so it is a data index from 0 to 2.
        simpleViewHolder.titleView.setText(UiUtils.formatText(titles.get(position)));

        if (userInfo == null) {
            simpleViewHolder.countView.setText(UiUtils.formatText("(0)"));
        } else {
            switch (position) {
                case 0: {
                    // 我关注的
                    int my_subscribe_count = userInfo.my_subscribe_count;
                    simpleViewHolder.countView.setText(
                            UiUtils.formatText(my_subscribe_count == 0 ? "(0)" : "("
                                    + my_subscribe_count + ")"));
                }
                break;
                case 1: {
                    // 我收藏的
                    int my_collect_story = userInfo.my_collect_story;
                    int my_collect_picture = userInfo.my_collect_picture;
                    // The collected count is the sum of stories and pictures; for example, 3
                    // stories and 2 pictures show "(5)".
                    simpleViewHolder.countView
                            .setText(UiUtils
                                    .formatText(my_collect_story
                                            + my_collect_picture == 0 ? "(0)" : "("
                                            + (my_collect_story + my_collect_picture) + ")"));
                }
                break;
                case 2: {
                    // 我发布的
                    int post_story_count = userInfo.my_post_story.post_story_count;
                    simpleViewHolder.countView.setText(UiUtils.formatText(post_story_count == 0 ? "(0)"
                            : "(" + post_story_count + ")"));
                }
                break;
            }
        }

        return true;
    }

    @Override
    public int getDataCount() {
        return titles == null ? 0 : titles.size();
    }

    /**
     * Stores the entity for later binds, pushes avatar and inspired count into the header, and
     * updates the badge. It then calls notifyDataSetChanged so the three rows rebind with the new
     * counts. tempInfo must be non-null.
     */
    public void updateInfo(MyInfoBean.DataEntity tempInfo) {
        this.userInfo = tempInfo;
        // The header views are looked up here when the header holder has not yet been created;
        // headView comes from the base adapter.
        if (headImage == null) {
            headImage = (SimpleDraweeView) headView.findViewById(R.id.my_head_image);
        }
        // 加载头像
        ImageLoader.load(tempInfo.user_avatar, headImage);
        Logger.log("头像url:" + tempInfo.user_avatar);
        if (headCount == null) {
            headCount = (TextView) headView.findViewById(R.id.my_head_count);
        }
        headCount.setText(UiUtils.formatText(tempInfo.inspired_count + ""));

        // Badge failures are caught so the row counts still refresh below.
        try {
            updateMessageBadge(tempInfo.new_message_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the unread count on the header's message icon, capped at 99 and hidden when the count
     * is zero or negative.
     */
    private void updateMessageBadge(int newCount) {
        if (messageCountView == null) {
            messageCountView = (TextView) headView.findViewById(R.id.my_head_messageCount);
        }
        if (messageView == null) {
            messageView = headView.findViewById(R.id.my_head_message);
        }
        boolean show = false;
        // Example: 150 becomes 99 and is shown with the icon selected; 0 hides the text and
        // deselects the icon.
        if (newCount > 0) {
            if (newCount > 99) {
                newCount = 99;
            }
            show = true;
        }

        if (show) {
            messageCountView.setVisibility(View.VISIBLE);
            messageView.setSelected(true);
            messageCountView.setText(UiUtils.formatText(newCount + ""));
        } else {
            messageCountView.setVisibility(View.GONE);
            messageView.setSelected(false);
            messageCountView.setText(UiUtils.formatText(""));
        }
    }

    /**
     * One holder type serves both header and data rows; the view's integer tag tells which layout
     * it wraps.
     */
    public class SimpleViewHolder extends ViewHolder {
        public TextView countView;
        private TextView titleView;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            int tag = (int) itemView.getTag();
            switch (tag) {
                // header view
                case headerType:
                    // The holder is an inner class, so these assignments fill the adapter's own
                    // header fields that updateInfo and updateMessageBadge reuse.
                    headImage = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    headCount = (TextView) itemView.findViewById(R.id.my_head_count);
                    messageView = itemView.findViewById(R.id.my_head_message);
                    messageCountView = (TextView) itemView
                            .findViewById(R.id.my_head_messageCount);
                    messageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Login is checked at tap time, not at bind time.
                            if (!UserManager.isLogin()) {
                                UiUtils.startActivity(LoginActivity.class, new Intent());
                            } else {
                                UiUtils.startActivity(MyMessageActivity.class, new Intent());
                            }
                        }
                    });
                    break;
                // Any tag other than the header type is treated as a data row with a title view
                // and a count view.
                default:
                    titleView = (TextView) itemView
                            .findViewById(R.id.simpleAdapterItem_textView);
                    countView = (TextView) itemView.findViewById(R.id.simpleAdapterItem_count);
                    break;
            }
        }
    }
}
