/*
 * Feeds a RecyclerView with exhibition cards. The constructor adds an empty header and a loading
 * footer, then at once requests the first page of 8 entries. loadMore appends pages of 6, but only
 * after offset reaches 8, which happens only when the first page holds data. While a page request
 * is pending, the inherited enabled flag blocks a second one. Tapping a card opens
 * DetailActivity_revise with that card's story id and a comma-joined list of every loaded story
 * id. onRetry sends the first-page request again.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.ExhibitListBean;
import com.eldevel.yuntoosearch.bean.FindListBean;
import com.eldevel.yuntoosearch.bean.parser.ExhibitListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.List;

/**
 * 发现页面，最新展览 适配器
 */
public class ExhibitListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Base endpoint; RequestParams.paging adds the start index and the page size to each request.
     */
    private final String apiUrl = ApiConfig.BASE_URL + "api/exhibition/";
    private List<FindListBean.DataEntity.ExhibitionsEntity> exhibitions;

    /**
     * Start index for the next page. It stays 0 until a first page with data arrives, and while it
     * is 0 loadMore does nothing. After that each successful page adds pageSize: 8, then 14, then
     * 20.
     */
    private int offset = 0;
    /**
     * Also passed to the detail screen as the "limit" extra.
     */
    private int pageSize = 6;
    private int firstPageSize = 8;

    public ExhibitListAdapter() {
        //第一个是头部, 第二个是尾部
        setHeadView(UiUtils.inflate(R.layout.nullview));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
        // The first request is sent from the constructor, so no caller has to start loading.
        loadFirstPage();
    }

    /**
     * 请求首页数据
     */
    private void loadFirstPage() {

        // The footer is shown as the loading indicator while the first page is pending.
        if (footView != null) footView.setVisibility(View.VISIBLE);

        /** 获取数据 */
        HttpClient.get(apiUrl, RequestParams.paging("0", "" + firstPageSize),
                new ExhibitListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            ExhibitListBean bean = (ExhibitListBean) data;
                            // Only a success flag of 1 counts as a good reply. Any other value
                            // shows the no-data tip.
                            if (1 == bean.success) {
                                // Replaces the whole list rather than appending, so a retry
                                // overwrites earlier rows.
                                exhibitions = bean.data;
                                if (null != exhibitions && exhibitions.size() != 0) {
                                    notifyDataSetChanged();
                                    // This is the only place that moves offset off 0, which
                                    // unlocks loadMore.
                                    offset = firstPageSize;
                                } else {
                                    // A null or empty list leaves offset at 0, so paging stays off
                                    // and the footer shows the no-data text.
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            } else {
                                if (null != footView) {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            }
                        } catch (Exception e) {
                            // A failed cast or a null bean lands here and is handled like an empty
                            // reply.
                            e.printStackTrace();
                            if (null != footView) {
                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                            }
                        }
                    }

                    @Override
                    public void onError(String response) {
                        Logger.d(response);
                        // A network error shows the reloadTip string, not the no-data string used
                        // for empty replies.
                        if (null != footView) showNoMore(UiUtils.getString(R.string.reloadTip));
                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });
    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        return new ExhibitViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_newfind_exhibit_simple);
    }

    @Override
    protected int getDataItemType(int position) {
        // Every data row reports the same type, so every row gets the one layout from
        // createItemView.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, int position, int viewType) {

        final ExhibitViewHolder viewHolder = (ExhibitViewHolder) holder;
        // The last loaded row hides its divider, and all other rows show it. Recycled holders are
        // reset each time in both branches.
        if (position == exhibitions.size() - 1) {
            viewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        final FindListBean.DataEntity.ExhibitionsEntity exhibition = exhibitions.get(position);

        // 展览封面
        ImageLoader.load(exhibition.exhibition_cover, viewHolder.imageView);
        // 展览封面计算
        UserManager.setAverageColor(exhibition.image_ave, viewHolder.imageView);
        // 画廊头像
        ImageLoader.load(exhibition.gallery_cover, viewHolder.headImageView);
        // 画廊名称
        viewHolder.byNameView.setText(UiUtils.formatText(StringUtils.nullToEmpty(exhibition.gallery_name)));
        // 展览标题
        viewHolder.titleView.setText(UiUtils.formatText(StringUtils.nullToEmpty(exhibition.exhibition_title)));

        //地点  |  时间
        viewHolder.locationView.setText(UiUtils.formatText(StringUtils.nullToEmpty(exhibition.exhibition_location) +
                " | " + UserManager.formatDateRange(StringUtils.nullToEmpty(exhibition.exhibition_start_time),
                StringUtils.nullToEmpty(exhibition.exhibition_end_time), StringUtils.nullToEmpty(BaseApplication.getLanguage()))));

        // A new listener is set on every bind, and it captures the exhibition bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("storyId", exhibition.exhibition_ref_story_id + "");
                    intent.putExtra("isStoryList", false);
                    StringBuilder builder = new StringBuilder();
                    // The id list is read when the tap happens, so it includes pages loaded after
                    // this bind. For example, ids 5 and 9 give "5,9,", with a trailing comma.
                    for (int j = 0; j < exhibitions.size(); j++) {
                        builder.append(exhibitions.get(j).exhibition_ref_story_id + ",");
                    }
                    intent.putExtra("storyIdList", builder.toString());
                    intent.putExtra("limit", pageSize);
                    intent.putExtra("style", "1");
                    UiUtils.startActivity(DetailActivity_revise.class, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        // The list is null before the first reply, so the count is 0.
        return null == exhibitions ? 0 : exhibitions.size();
    }

    @Override
    public void loadMore() {

        // Pages are only requested after the first page has set offset to firstPageSize.
        if (offset >= firstPageSize) {
            // If no data is held, this re-enables load-more and leaves without a request.
            if (null == exhibitions) {
                setLoadMoreEnabled(true);
                return;
            }

            // enabled marks a request in flight. It is set before sending so repeated scroll
            // triggers don't send duplicates. onError and saveJson below clear it.
            if (!enabled) {
                enabled = true;
                loadMoreEnabled = false;
                if (footView != null) footView.setVisibility(View.VISIBLE);

                HttpClient.get(apiUrl, RequestParams.paging(offset + "", pageSize + ""),
                        new ExhibitListBeanParser(),
                        new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                try {
                                    ExhibitListBean bean = (ExhibitListBean) data;
                                    if (1 == bean.success && null != bean.data && !bean.data.isEmpty()) {
                                        // offset advances by pageSize whatever number of items the
                                        // page returned.
                                        offset += pageSize;
                                        // The insert start is the old size plus one. For example,
                                        // with 8 rows the notice starts at 9 and covers
                                        // bean.data.size() items.
                                        int position = exhibitions.size() + 1;
                                        exhibitions.addAll(bean.data);
                                        notifyItemRangeInserted(position, bean.data.size());
                                    } else {
                                        // On a failed flag or null or empty data, this re-enables
                                        // load-more and hides the footer.
                                        setLoadMoreEnabled(true);
                                        if (null != footView && null != recyclerView)
                                            footView.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    setLoadMoreEnabled(true);

                                }
                            }

                            @Override
                            public void onError(String response) {
                                // Clears the in-flight flag so a later scroll can try the same
                                // page again.
                                enabled = false;
                                Logger.d(response);
                                setLoadMoreEnabled(true);
                            }

                            @Override
                            public void saveJson(String json) {
                                enabled = false;
                            }

                        });
            }
        }
    }

    @Override
    public void onRetry() {
        // After showLoading, repeats the first-page request, which replaces the whole list.
        showLoading();
        loadFirstPage();
    }

    /**
     * 发现列表子 条目的 ItemHolder类
     */
    private class ExhibitViewHolder extends ViewHolder {

        private View spaceView;
        private SimpleDraweeView imageView;
        private YT_TextView titleView;
        private YT_TextView locationView;
        private SimpleDraweeView headImageView;
        private YT_TextView byNameView;
        private View bottomLine;

        public ExhibitViewHolder(View itemView) {
            super(itemView);

            int viewType = (int) itemView.getTag();

            spaceView = itemView.findViewById(R.id.spaceView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.exhibitItem_image);
            titleView = (YT_TextView) itemView.findViewById(R.id.exhibitItem_info_title);
            locationView = (YT_TextView) itemView.findViewById(R.id.exhibitItem_locale);
            headImageView = (SimpleDraweeView) itemView.findViewById(R.id.exhibitItem_head_image);
            byNameView = (YT_TextView) itemView.findViewById(R.id.exhibitItem_by_name);
            // bindItem hides or shows this divider depending on whether the row is last.
            bottomLine = itemView.findViewById(R.id.bottomLine);
        }
    }

    /**
     * 将发现列表的item滑动到可视范围内
     *
     * @param position item下标 position
     */
    public void scrollToNext(int position) {
        // Ignores negative or out-of-range positions, and does nothing before data has arrived.
        if (position > -1 && null != exhibitions && position < exhibitions.size()) {
            // The last item is scrolled to its own position, and any other item to position + 1.
            // For example, with 8 rows index 3 scrolls to 4, and index 7 scrolls to 7.
            if (position == (exhibitions.size() - 1)) {
                recyclerView.scrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position + 1);
            }
        }
    }
}
