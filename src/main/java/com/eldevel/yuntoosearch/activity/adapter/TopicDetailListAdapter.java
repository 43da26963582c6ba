/*
 * Shows one topic as a header row (cover, name, date, description) followed by one row per gallery
 * item, and opens an item's story or web page when it is tapped. Construction and onRetry both call
 * loadFirstPage, which fires two independent requests: one fills items, the other fills subject.
 * Each callback replaces only its own field and refreshes the whole list, so they may finish in
 * either order. getDataCount combines the two fields to decide how many rows exist.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.bean.FindListBean;
import com.eldevel.yuntoosearch.bean.TopicDetailBean;
import com.eldevel.yuntoosearch.bean.TopicDetailListBean;
import com.eldevel.yuntoosearch.bean.parser.TopicDetailsBeanParser;
import com.eldevel.yuntoosearch.bean.parser.TopicDetailsListBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TopicDetailListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Both endpoint URLs are built once in the constructor from the subject id; detailUrl returns
     * the subject itself and galleryUrl returns its item list.
     */
    private String detailUrl = "";
    private String galleryUrl = "";

    private List<TopicDetailListBean.Data> items;
    private FindListBean.DataEntity.SubjectsEntity subject;

    /**
     * pageLimit is only passed to the detail screen as its "limit" extra.
     */
    private int pageLimit = 6;
    private int currentPage = 1;

    public TopicDetailListAdapter(String subjectId) {
        detailUrl = ApiConfig.baseUrl + "api/subject/" + subjectId + "/";
        galleryUrl = ApiConfig.baseUrl + "api/subject/" + subjectId + "/gallery_list";

        // Head and foot views are installed before the first request, so loadFirstPage can already
        // hide the footer.
        setHeadView(UiUtils.inflate(R.layout.nullview));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));

        loadFirstPage();
    }

    /**
     * Replaces items or subject on each response rather than appending. A failure message is shown
     * only while subject is still null, because otherwise the header still has content to display.
     */
    private synchronized void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        HttpClient.request(galleryUrl, RequestParams.create(), new TopicDetailsListBeanParser(), new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                try {
                    TopicDetailListBean info = (TopicDetailListBean) result;
                    // A success value of 1 marks a usable response; the gallery list replaces
                    // items wholesale.
                    if (1 == info.success) {
                        items = info.data;
                        notifyDataSetChanged();
                    } else {
                        if (subject == null) {
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    }
                } catch (Exception e) {
                    if (subject == null) {
                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A failed gallery request posts the same LoadedEvent(true) as a received
                // response.
                EventBus.getDefault().post(new LoadedEvent(true));
                if (subject == null) {
                    showNoMore(UiUtils.getString(R.string.reloadTip));
                }
            }

            @Override
            public void saveJson(String json) {
                EventBus.getDefault().post(new LoadedEvent(true));
            }

        });

        HttpClient.request(detailUrl, RequestParams.create(), new TopicDetailsBeanParser(), new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                try {
                    TopicDetailBean info = (TopicDetailBean) result;
                    if (1 == info.success) {
                        // Filling subject makes getDataCount report at least the header row, even
                        // before items arrive.
                        subject = info.data;
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            // Failures of the subject request are ignored, so the header stays blank while items
            // may still appear.
            @Override
            public void onError(String error) {

            }

            @Override
            public void saveJson(String json) {
                EventBus.getDefault().post(new LoadedEvent(true));
            }

        });
    }

    @Override
    protected ViewHolder wrapViewHolder(View convertView) {
        return new DetailViewHolder(convertView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return UiUtils.inflate(R.layout.item_topic_details_header);
        } else {
            return UiUtils.inflate(R.layout.item_topic_details);
        }
    }

    @Override
    protected int getDataItemType(int position) {
        // Data position 0 is the header type 0 and every other row is type 99, matching the two
        // layouts in createItemView.
        return position == 0 ? 0 : 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, final int position, int viewType) {
        DetailViewHolder myholder = (DetailViewHolder) holder;
        if (viewType == 0) {
            // The header is filled only once subject has loaded; before that it keeps its inflated
            // defaults.
            if (subject != null) {
                ImageLoader.load(subject.cover, myholder.headerCover);
                myholder.headerTitle.setText(UiUtils.nonNullText(StringUtils.nullToEmpty(subject.subject_name)));
                // Only the first ten characters of update_time are shown.
                String updateTime = StringUtils.nullToEmpty(subject.update_time);
                myholder.headerTime.setText(UiUtils.nonNullText(updateTime.substring(0, Math.min(10, updateTime.length()))));
                myholder.headerContent.setText(UiUtils.nonNullText(StringUtils.nullToEmpty(subject.description)));
            }
        } else {
            try {
                // position 0 is the header
                final TopicDetailListBean.Data item = items.get(position - 1);
                ImageLoader.load(item.item_ref_cover, myholder.itemCover);

                myholder.itemTitle.setText(UiUtils.nonNullText(StringUtils.nullToEmpty(item.item_ref_name)));

                myholder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A null or empty activity_url opens the native story screen; any other
                        // value opens it as a web page.
                        if (item.activity_url == null || TextUtils.isEmpty(item.activity_url)) {
                            Intent intent = new Intent();
                            intent.putExtra("storyId", item.item_ref_id + "");
                            intent.putExtra("isStoryList", false);
                            // Sends every item's id, not just the tapped one, as a comma list with
                            // a trailing comma, for example ids 3 and 7 give "3,7,".
                            StringBuilder idList = new StringBuilder();
                            for (int i = 0; i < items.size(); i++) {
                                idList.append(items.get(i).item_ref_id + ",");
                            }
                            intent.putExtra("storyIdList", idList.toString());
                            intent.putExtra("limit", pageLimit);
                            intent.putExtra("style", "1");
                            UiUtils.startActivityWith(DetailActivity_revise.class, intent);
                        } else {
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(item.activity_url);
                            intent.putExtra("isstory", true);
                            intent.putExtra("title", item.story_title);
                            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                            // from a context that is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // With no items there is 1 row (header only) once subject exists, else 0; with items the
        // header adds one, so 5 items give 6 rows.
        return items == null ? (subject != null ? 1 : 0) : (items.size() + 1);
    }

    @Override
    public void loadMore() {
        // Issues no request. Before items arrive it only re-enables loading more. Afterwards, the
        // first call sets enabled so later calls return at once; it also shows and then hides the
        // footer.
        if (items == null) {
            setLoadMoreEnabled(true);
        } else {
            if (enabled)
                return;

            enabled = true;
            loadMoreEnabled = false;
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            setLoadMoreEnabled(true);

            if (footView == null || recyclerView == null) {
                return;
            }
            footView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRetry() {
        // Shows the loading state and then repeats both requests. Fields are overwritten only by
        // successful responses.
        showLoading();
        loadFirstPage();
    }

    private class DetailViewHolder extends ViewHolder {

        private SimpleDraweeView headerCover;
        private TextView headerTitle;
        private TextView headerTime;
        private TextView headerContent;

        private SimpleDraweeView itemCover;
        private TextView itemTitle;
        private LinearLayout itemLayout;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // Expects the view type to be stored as an Integer tag on itemView; a missing tag
            // would fail when unboxed.
            int viewType = (int) itemView.getTag();
            if (viewType == 0) {
                // Both layouts use R.id.topicItem_image for the cover, so the view type alone
                // decides which fields are set.
                headerCover = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                headerTitle = (TextView) itemView.findViewById(R.id.tv_title);
                headerTime = (TextView) itemView.findViewById(R.id.tv_time);
                headerContent = (TextView) itemView.findViewById(R.id.tv_content);
            } else {
                itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
                itemCover = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                itemTitle = (TextView) itemView.findViewById(R.id.topicItem_info_title);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.topicItem_layout);
            }
        }

    }

}
