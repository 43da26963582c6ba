/*
 * Drives a searchable gallery list. FindArtsHeadView reports each query through dataCallback. That
 * callback cancels tagged requests, empties the rows and, after a 100 ms debounce, fetches the
 * first 7 galleries for the keyword. loadMore then appends pages of 4 from the same keyword path
 * and allows one request at a time through the inherited enabled flag. Each row picks one of three
 * layouts from its story count and position and loads up to three story covers. onRetry asks the
 * header to request again.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.base.QueryListener;
import com.eldevel.yuntoosearch.bean.FindArtsListBean;
import com.eldevel.yuntoosearch.bean.parser.FindArtsListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.FindArtsHeadView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindArtsPagerListAdapter extends BaseRecyclerViewAdapter {

    private final String apiUrl = ApiConfig.BASE_URL + "v2/gallery/";

    /**
     * Told when a first-page reply arrives. It is never told on error.
     */
    private LoadingFooter callback;
    /**
     * Created lazily on the first query. A no-argument Handler binds to the Looper of the thread
     * that creates it.
     */
    private Handler handler;

    /**
     * These three constants are both the values getDataItemType returns and the cases in
     * createItemView and the holder. A value of -1 matches none of them.
     */
    private final int viewTypeOne = 0;
    private final int viewTypeTwo = 1;
    private final int viewTypeThree = 2;
    private List<FindArtsListBean.DataEntity> dataList;
    private int offset = 0;
    private int pageSize = 4;
    private int initialPageSize = 7;
    /**
     * When true, the next query empties dataList before loading. onRetry sets it to false so the
     * retry reply keeps the current rows.
     */
    private boolean keywordReady = false;
    private String currentQuery;
    private final QueryListener dataCallback;

    public FindArtsPagerListAdapter() {
        keywordReady = true;
        dataCallback = new QueryListener() {
            @Override
            public void onQuery(String s) {
                // Cancels requests tagged with this class. Only loadGallery sends tagged requests,
                // because loadMore uses the untagged HttpClient.get.
                HttpClient.cancel(FindArtsPagerListAdapter.class);

                if (keywordReady) {
                    keywordReady = false;
                    // Empties the rows in place. The list object stays, so getDataCount drops to
                    // 0.
                    if (dataList != null) dataList.clear();
                    offset = 0;
                    notifyDataSetChanged();
                }

                // Set back to true at once, so the query after a retry clears rows again.
                keywordReady = true;
                // Stored because loadMore builds its URL from currentQuery.
                currentQuery = StringUtils.normalize(s);
                try {
                    if (handler == null) handler = new Handler();
                    // Debounce: a query replaces any pending load. For example, with queries at 0
                    // ms and 50 ms, only the second one loads, at about 150 ms.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGallery(currentQuery);
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //入口是第一个是头部, 第二个是尾部
        setHeadView(new FindArtsHeadView(UiUtils.getContext(), dataCallback));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        return new FindArtsViewHolder(itemView);
    }

    /**
     * 返回不同的布局
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // A type outside the three cases leaves the view null.
        View view = null;
        switch (viewType) {
            case viewTypeOne:
                view = UiUtils.inflate(R.layout.item_findarts_1);
                break;
            case viewTypeTwo:
                view = UiUtils.inflate(R.layout.item_findarts_2);
                break;
            case viewTypeThree:
                view = UiUtils.inflate(R.layout.item_findarts_3);
                break;
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {

        int count;
        try {
            // A null entity or null story_list throws here, and the catch returns -1.
            count = dataList.get(position).story_list.size();
            if (count == 0) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        int type;
        // One story gives type one. Two stories alternate by position parity, so position 4 gives
        // one and position 5 gives two. Three stories use position mod 3, so position 7 gives two.
        // The layout can hold fewer covers than the gallery has stories, and more than three
        // stories gives -1.
        if (count <= 1) {
            type = 0;
        } else if (count <= 2) {
            type = position % 2;
        } else if (count <= 3) {
            type = position % 3;
        } else {
            type = -1;
        }

        switch (type) {
            case 0:
                return viewTypeOne;
            case 1:
                return viewTypeTwo;
            case 2:
                return viewTypeThree;
        }
        return -1;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, final int position, int viewType) {

        FindArtsViewHolder viewHolder = (FindArtsViewHolder) holder;

        // A null entity or null story_list skips all binding, including the title and the click
        // listener.
        final FindArtsListBean.DataEntity entity = dataList.get(position);
        if (entity == null) return false;

        if (null == entity.story_list) return false;

        switch (viewType) {
            case viewTypeOne:
                // Each cover group is wrapped in try/catch, so a short story list leaves the
                // remaining image slots unloaded instead of ending the bind.
                try {
                    ImageLoader.load(entity.story_list.get(0).story_cover, viewHolder.firstImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case viewTypeTwo:
                try {
                    ImageLoader.load(entity.story_list.get(0).story_cover, viewHolder.secondImageA);
                    ImageLoader.load(entity.story_list.get(1).story_cover, viewHolder.secondImageB);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case viewTypeThree:
                try {
                    ImageLoader.load(entity.story_list.get(0).story_cover, viewHolder.thirdImageA);
                    ImageLoader.load(entity.story_list.get(1).story_cover, viewHolder.thirdImageB);
                    ImageLoader.load(entity.story_list.get(2).story_cover, viewHolder.thirdImageC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Falls back to the English name when the local name is null or empty.
        String title = entity.name;
        if (TextUtils.isEmpty(title)) {
            title = entity.en_name;
        }

        try {
            viewHolder.titleView.setText(UiUtils.formatText(StringUtils.nullToEmpty(title)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The description view is hidden when the text is null or empty and shown again otherwise,
        // so recycled rows are reset.
        if (TextUtils.isEmpty(entity.description)) {
            viewHolder.infoView.setVisibility(View.GONE);
        } else {
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setText(UiUtils.formatText(StringUtils.nullToEmpty(entity.description)));
        }

        //观看数
        viewHolder.readCountView.setText(UiUtils.formatText(UserManager.formatCount(entity.gallery_read_count)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {

                    Map<String, String> params = new HashMap<>();
                    params.put("id", entity.id + "");
                    params.put("name", StringUtils.nullToEmpty(entity.name));
                    params.put("enName", StringUtils.nullToEmpty(entity.en_name));
                    params.put("description", StringUtils.nullToEmpty(entity.description));
                    params.put("cover", entity.cover);

                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        return null == dataList ? 0 : dataList.size();
    }

    /**
     * 请求画廊列表
     *
     * @param keyword 搜索关键词
     */
    private void loadGallery(String keyword) {

        if (footView != null) footView.setVisibility(View.VISIBLE);
        // The keyword is a path segment, giving apiUrl + keyword + "/". The class tag lets the
        // next query cancel this request.
        HttpClient.getWithTag(apiUrl + keyword + "/", FindArtsPagerListAdapter.class,
                RequestParams.paging("0", initialPageSize + ""),
                new FindArtsListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {

                        // Called before parsing, on any successful reply, even when the success
                        // flag is not 1.
                        if (null != callback) callback.onLoadFinished();
                        try {
                            FindArtsListBean bean = (FindArtsListBean) data;
                            if (1 == bean.success) {

                                // Replaces the list. Null data leaves the list null and the count
                                // at 0.
                                dataList = bean.data;
                                //有数据
                                if (null != dataList) {
                                    notifyDataSetChanged();
                                    // Set to the number of rows received, so paging turns on
                                    // only after a full first page.
                                    offset = dataList.size();

                                    if (offset < initialPageSize && footView != null) {
                                        footView.setVisibility(View.GONE);
                                    }

                                }
                            } else {
                                // A rejected reply hides the footer and leaves offset unchanged.
                                if (null != footView) footView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != footView) footView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String response) {
                        Logger.d(response);
                        // A network failure only hides the footer. The old rows, if any, stay.
                        if (null != footView) footView.setVisibility(View.GONE);
                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });
    }

    /**
     * 加载更多 画廊列表数据
     */
    @Override
    protected void loadMore() {

        // Nothing is paged until a first page has set offset.
        if (offset >= initialPageSize) {

            if (null == dataList) {
                setLoadMoreEnabled(true);
                return;
            }
            // Only one page request is allowed at a time. enabled is set here and cleared in
            // onError and saveJson below.
            if (!enabled) {
                enabled = true;
                loadMoreEnabled = false;
                if (footView != null) footView.setVisibility(View.VISIBLE);
                // Pages follow the latest keyword in currentQuery.
                final String pageQuery = currentQuery;
                HttpClient.get(apiUrl + currentQuery + "/", RequestParams.paging(offset + "", pageSize + ""),
                        new FindArtsListBeanParser(),
                        new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {

                                try {
                                    FindArtsListBean bean = (FindArtsListBean) data;
                                    if (!TextUtils.equals(pageQuery, currentQuery)) return;
                                    if (1 == bean.success && null != bean.data && !bean.data.isEmpty()) {

                                        // For example, offset goes from 7 to 11 to 15.
                                        offset += pageSize;
                                        if (null != dataList) {
                                            // The insert start is the old size plus one. For
                                            // example, with 7 rows the notice starts at 8 and
                                            // covers the new items.
                                            int position = dataList.size() + 1;
                                            dataList.addAll(bean.data);
                                            notifyItemRangeInserted(position, bean.data.size());
                                        }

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
                                // Clears the in-flight flag so the same offset can be requested
                                // again.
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


    /**
     * @param callback 画廊列表首页加载成功后回调
     */
    public void setCallback(LoadingFooter callback) {
        this.callback = callback;
    }

    public class FindArtsViewHolder extends ViewHolder {

        private TextView titleView;
        private TextView infoView;
        private TextView readCountView;
        private SimpleDraweeView firstImage;

        private SimpleDraweeView secondImageA;
        private SimpleDraweeView secondImageB;
        private SimpleDraweeView thirdImageA;
        private SimpleDraweeView thirdImageB;
        private SimpleDraweeView thirdImageC;

        public FindArtsViewHolder(View itemView) {
            super(itemView);

            // The view type comes from the item view's tag and decides which image slots are
            // looked up. The others stay null, and bindItem only touches the slots for the same
            // type.
            int viewType = (int) itemView.getTag();

            titleView = (TextView) itemView.findViewById(R.id.itemFindArtsTitle);
            infoView = (TextView) itemView.findViewById(R.id.itemFindArtsInfo);
            readCountView = (TextView) itemView.findViewById(R.id.findItemReadCount);

            switch (viewType) {
                case viewTypeOne:
                    firstImage = (SimpleDraweeView) itemView
                            .findViewById(R.id.itemFindArts1Image1);
                    break;
                case viewTypeTwo:
                    secondImageA = (SimpleDraweeView) itemView
                            .findViewById(R.id.itemFindArts2Image1);
                    secondImageB = (SimpleDraweeView) itemView
                            .findViewById(R.id.itemFindArts2Image2);
                    break;
                case viewTypeThree:
                    thirdImageA = (SimpleDraweeView) itemView
                            .findViewById(R.id.itemFindArts3Image1);
                    thirdImageB = (SimpleDraweeView) itemView
                            .findViewById(R.id.itemFindArts3Image2);
                    thirdImageC = (SimpleDraweeView) itemView
                            .findViewById(R.id.itemFindArts3Image3);
                    break;
            }
        }
    }

    /**
     * 重试时重新请求头部数据，
     * keywordReady 设置为false，此次回调不清空原有数据
     */
    @Override
    public void onRetry() {
        keywordReady = false;
        // Only a FindArtsHeadView header can request again. It is handed the same dataCallback, so
        // its reply goes through the debounced onQuery path.
        if (headView != null && headView instanceof FindArtsHeadView) {
            ((FindArtsHeadView) headView).requestData(dataCallback);
        }
    }

}
