/*
 * Pages a member's stories from the server into a two-column grid. The first and last adapter
 * positions, the head spacer and the loading foot, span both columns. The constructor adds those
 * views and starts loadFirstPage, which replaces items and reports the outcome to callback.
 * bindItem draws square-cover cells and calls loadMore on the last row to append further pages.
 * Clicking a cell opens DetailActivity_revise with that story and the ids of every loaded story,
 * and setHeaderHeight, estimateContentHeight and smoothScrollToItem let the host size the spacer,
 * estimate content height and scroll to a row.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.ArtsStoryListBean;
import com.eldevel.yuntoosearch.bean.parser.ArtsStoryListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtsStoryListAdapter extends BaseRecyclerViewAdapter
{

    /**
     * 故事列表网络地址
     */
    private String buildListUrl(String memberId)
    {

        // Produces BASE_URL + "api/member/<memberId>/story/"; callers check that memberId is
        // non-empty first.
        String wholeUrl = ApiConfig.BASE_URL + "api/member/" + memberId + "/story/";
        return wholeUrl;
    }


    /**
     * Gets a map with "success" set to "true" or "false" after a good first page, or null when the
     * flag is not 1 or handling throws.
     */
    private ContinueCallback callback;
    /**
     * Holds data rows only. The first page replaces it outright and loadMore appends to it; it
     * becomes null if the server sends no data.
     */
    private List<ArtsStoryListBean.DataEntity> items;
    private String memberId;
    /**
     * Request offset: firstPageSize after the first page, then plus pageSize for each successful
     * extra page, e.g. 8, 14, 20, whatever the number of rows actually returned.
     */
    private int loadedCount = 0;

    /**
     * Rows per extra page; also passed to the detail screen as "limit".
     */
    private int pageSize = 6;

    /**
     * Size of the first request and the value loadedCount must reach before loadMore runs.
     */
    private int firstPageSize = 8;

    /**
     * 参数2, 用来把首屏加载的结果返回给上一级界面;
     *
     * @param memberId
     * @param callback
     */
    public ArtsStoryListAdapter(String memberId, ContinueCallback callback)
    {

        this.memberId = memberId;
        this.callback = callback;
        items = new ArrayList<>();
        // No layout params are set on these views; their column spanning comes from the span
        // lookup in getRecyclerView.
        setHeadView(UiUtils.inflate(R.layout.nullview));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
        // The first-page request starts during construction.
        loadFirstPage();
    }


    @Override
    public RecyclerView getRecyclerView()
    {

        if (recyclerView == null)
        {
            recyclerView = (RecyclerView) UiUtils.inflate(R.layout.item_recyclerview);
            recyclerView.setPadding(UiUtils.getDimen(R.dimen.base5dp), 0, UiUtils.getDimen(R.dimen.base5dp), 0);
            if (layoutManager == null)
            {
                // Created once together with the list and kept for estimateContentHeight, which
                // reads its width.
                layoutManager = new GridLayoutManager(UiUtils.getContext(), 2, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                {
                    @Override
                    public int getSpanSize(int position)
                    {

                        // The first and last adapter positions take both columns. For example, if
                        // getItemCount() is 10, positions 0 and 9 each fill a row and positions 1
                        // to 8 pair up.
                        if (position == 0 || position == getItemCount() - 1)
                        {
                            return 2;
                        }
                        return 1;
                    }
                });
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.invalidateItemDecorations();
            recyclerView.setAdapter(this);
            attachRecyclerView(recyclerView);
        }
        return super.getRecyclerView();
    }

    // 设置头部占位视图的高度
    public void setHeaderHeight(int headerHeight){

        // Sets the spacer height on every call, larger or smaller, without scrolling; any
        // exception is printed.
        if (headView != null)
        {
            try
            {
                ViewGroup.LayoutParams paramp = headView.getLayoutParams();
                paramp.height = headerHeight;
                headView.setLayoutParams(paramp);
            } catch (Exception e)
            {

                e.printStackTrace();
            }
        }
    }

    /**
     * 加载首屏
     */
    private void loadFirstPage()
    {

        // With no memberId no request is sent.
        if (!TextUtils.isEmpty(memberId))
        {

            if (footView != null)
            {
                footView.setVisibility(View.VISIBLE);
            }

            HttpClient.request(buildListUrl(memberId), AccountHomeActivity_reverse.class,
                    RequestParams.page("0", "" + firstPageSize), new ArtsStoryListBeanParser(), new HttpClient.ResponseCallback()
                    {

                        @Override
                        public void onSuccess(Object result)
                        {

                            try
                            {
                                ArtsStoryListBean object = (ArtsStoryListBean) result;
                                // Only a flag of exactly 1 counts. The list then replaces items
                                // outright, so a retry starts over.
                                if (1 == object.success)
                                {
                                    items = object.data;
                                    if (items != null)
                                    {
                                        notifyDataSetChanged();
                                        if (callback != null)
                                        {
                                            Map<String, String> map = new HashMap<>();
                                            // "false" means an empty list, while a null map means
                                            // a bad flag or an exception.
                                            if (items.size() > 0)
                                            {
                                                map.put("success", "true");
                                            } else
                                            {
                                                map.put("success", "false");
                                            }
                                            callback.continueRunnable(map);
                                        }
                                        // Set to the requested size even if fewer rows came back,
                                        // which unlocks loadMore.
                                        loadedCount = firstPageSize;

                                    }
                                } else
                                {

                                    if (footView != null)
                                    {
                                        footView.setVisibility(View.GONE);
                                    }
                                    if (callback != null)
                                    {
                                        callback.continueRunnable(null);
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                if (footView != null)
                                {
                                    footView.setVisibility(View.GONE);
                                }
                                if (callback != null)
                                {
                                    callback.continueRunnable(null);
                                }

                            }

                        }

                        @Override
                        public void onError(String errorMessage)
                        {

                            // Network errors only log and hide the foot; callback is not called on
                            // this path.
                            Logger.d(errorMessage);
                            if (footView != null)
                            {
                                footView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void saveJson(String key)
                        {

                        }
                    });
        }
    }

    private class StoryViewHolder extends ViewHolder
    {

        private SimpleDraweeView coverView;
        private TextView         titleView;

        public StoryViewHolder(View view)
        {

            super(view);

            int position = (int) view.getTag();
            coverView = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
            titleView = (TextView) view.findViewById(R.id.searchItemName);

        }

    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView)
    {

        return new StoryViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType)
    {

        return UiUtils.inflate(R.layout.item_art_image);
    }

    @Override
    protected int getDataItemType(int pos)
    {

        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, final int pos, int sub)
    {

        final StoryViewHolder sHolder = (StoryViewHolder) holder;
        final ArtsStoryListBean.DataEntity entity = items.get(pos);
        if (entity != null)
        {
            try
            {
                // Titles are clipped to two lines inside a fixed 63dp-high box, so every cell's
                // text area has the same height.
                sHolder.titleView.setMaxLines(2);
                sHolder.titleView.setMaxHeight(UiUtils.getDimen(R.dimen.base63dp));
                sHolder.titleView.setMinHeight(UiUtils.getDimen(R.dimen.base63dp));
                sHolder.titleView.setText(UiUtils.formatText(StringUtils.clean(entity.story_title)));


                if (recyclerView != null)
                {
                    // Covers are square: half the list width minus base15dp, e.g. 540 minus that
                    // dimension in a 1080-pixel list.
                    int width = (int) (recyclerView.getWidth() / 2) - UiUtils.getDimen(R.dimen.base15dp);
                    sHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                }

                ImageLoader.load(entity.story_cover_url, sHolder.coverView);

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Attached again on every bind, so a recycled holder opens the story of its current
            // row.
            sHolder.itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent();
                    // storyId is passed as a string, not a number.
                    intent.putExtra("storyId", "" + entity.story_id);
                    intent.putExtra("storyTitle", entity.story_title);
                    intent.putExtra("userNickname", entity.user_nickname);
                    intent.putExtra("isStoryList", false);
                    // Ids of all loaded stories in display order, each followed by a comma; e.g.
                    // ids 3 and 7 give "3,7,".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < items.size(); i++)
                    {
                        sb.append(items.get(i).story_id + ",");
                    }
                    intent.putExtra("storyIdList", sb.toString());

                    intent.putExtra("limit", pageSize);
                    intent.putExtra("style", "1");
                    UiUtils.startActivity(DetailActivity_revise.class, intent);
                }

            });

            // Binding the last data row triggers the next page; loadMore's guards stop early or
            // repeated requests.
            if (pos == getDataCount() - 1)
            {
                loadMore();
            }
        }

        return false;
    }

    @Override
    public int getDataCount()
    {

        // A null list after the first page reads as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void loadMore()
    {

        // Runs only after the first page has set loadedCount to firstPageSize, and only with a
        // memberId.
        if (loadedCount >= firstPageSize && !TextUtils.isEmpty(memberId))
        {

            if (items == null)
            {
                setLoadMoreEnabled(true);
                return;
            }
            // enabled marks a request in flight. Later calls return early while it is set, and
            // only onError and saveJson clear it.
            if (enabled)
            {
                return;
            } else
            {
                enabled = true;
            }

            loadMoreEnabled = false;
            if (footView != null)
            {
                footView.setVisibility(View.VISIBLE);
            }

            // Requests pageSize rows starting at loadedCount, e.g. "8" and "6" the first time.
            HttpClient.request(buildListUrl(memberId), AccountHomeActivity_reverse.class,
                    RequestParams.page("" + loadedCount, "" + pageSize), new ArtsStoryListBeanParser(), new HttpClient.ResponseCallback()
                    {

                        @Override
                        public void onSuccess(Object result)
                        {

                            try
                            {
                                ArtsStoryListBean object = (ArtsStoryListBean) result;

                                if (1 == object.success && object.data != null && !object.data.isEmpty())
                                {
                                    // Advanced before the insert, so the next request starts after
                                    // this page.
                                    loadedCount += pageSize;
                                    // The +1 skips the head view at position 0: with 8 stories
                                    // loaded, new rows are reported from position 9.
                                    int start = items.size() + 1;
                                    items.addAll(object.data);
                                    notifyItemRangeInserted(start, object.data.size());
                                } else
                                {
                                    // A flag other than 1, or null or empty data, ends paging:
                                    // setLoadMoreEnabled(true) is called and the foot is hidden.
                                    setLoadMoreEnabled(true);
                                    if (footView != null && recyclerView != null)
                                    {
                                        footView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                setLoadMoreEnabled(true);
                            }
                        }

                        @Override
                        public void onError(String errorMessage)
                        {

                            enabled = false;
                            Logger.d(errorMessage);
                            setLoadMoreEnabled(true);

                        }

                        @Override
                        public void saveJson(String json)
                        {

                            enabled = false;
                        }
                    });
        }
    }
    

    private int itemWidth;

    /**
     * 按两列估算列表内容的总高度, 列表还没创建时返回 0
     *
     * @return
     */
    public int estimateContentHeight()
    {

        if (recyclerView == null)
        {
            return 0;
        } else
        {
            int count = getDataCount();
            // Half of layoutManager's width, which getRecyclerView creates together with
            // recyclerView. For example, 7 stories in a 1080-pixel list give 4 rows x 540 = 2160.
            itemWidth = (int) (layoutManager.getWidth() / 2);
            // 分两列, 行数乘以半个列表宽度.
            double ceil = Math.ceil(count / 2.0);
            return (int) (ceil * itemWidth);
        }

    }

    @Override
    public void onRetry()
    {

        // Shows the loading state and repeats the first-page request, which replaces items on
        // success.
        showLoading();
        loadFirstPage();

    }


    public void smoothScrollToItem(int adapterPosition)
    {

        // Only data indexes 0 to items.size() - 1 are accepted. With 8 stories, index 7 scrolls to
        // adapter position 7 and index 3 to position 4.
        if (adapterPosition > -1 && adapterPosition < items.size())
        {
            if (adapterPosition == items.size() - 1)
            {
                recyclerView.smoothScrollToPosition(adapterPosition);
            } else
            {
                recyclerView.smoothScrollToPosition(adapterPosition + 1);
            }

        }
    }

    private GridLayoutManager layoutManager;
}
