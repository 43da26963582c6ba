/*
 * Pages a member's artwork images from the server into a two-column staggered grid. The grid sits
 * under a full-width head spacer and above a full-width loading foot. The constructor builds both
 * views and starts loadFirstPage at once, which replaces items and reports the outcome to
 * callback. bindItem draws each cell and calls loadMore when the last data row is bound, and
 * loadMore appends further pages to the same items list. Clicking a cell rebuilds popwInfos from
 * every loaded item and opens ImagePopView at that cell's index, while setHeaderHeight and
 * estimateContentHeight let the host line the grid up under its own header.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.base.ValueProvider;
import com.eldevel.yuntoosearch.bean.ArtsImageListBean;
import com.eldevel.yuntoosearch.bean.parser.ArtsImageListBeanParser;
import com.eldevel.yuntoosearch.bean.parser.ImagePopwInfoBean;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.ImagePopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtsImageListAdapter extends BaseRecyclerViewAdapter
{

    /**
     * 作品列表网络地址
     */
    private String buildListUrl(String memberId)
    {

        // Produces BASE_URL + "api/member/<memberId>/image_list/"; both loads call this only after
        // checking that memberId is non-empty.
        String wholeUrl = ApiConfig.BASE_URL + "api/member/" + memberId + "/image_list/";
        return wholeUrl;
    }


    /**
     * Receives the first-page outcome: a map with "success" set to "true" or "false" on a good
     * response, or null when the server flag is not 1 or handling throws.
     */
    private ContinueCallback callback;
    /**
     * Holds data rows only. The head view takes adapter position 0, so data index i shows at
     * adapter position i + 1, which is why the click handler subtracts 1 and loadMore adds 1. The
     * first page replaces it outright and loadMore appends to it; it becomes null if the server
     * sends no data.
     */
    private List<ArtsImageListBean.DataEntity> items;
    private String memberId;
    /**
     * Running request offset: set to firstPageSize after the first page, then raised by pageSize
     * for each successful extra page, e.g. 8, 14, 20. It grows by the requested size, not by how
     * many rows came back.
     */
    private int loadedCount = 0;
    private ValueProvider valueProvider;

    /**
     * Rows asked for by each loadMore request after the first page.
     */
    private int pageSize = 6;

    /**
     * Rows asked for by the first request; loadedCount must reach this value before loadMore does
     * anything.
     */
    private int firstPageSize = 8;

    // 头部占位视图当前的高度
    private int headerHeight = 0;

    /**
     * 参数2, 用来把首屏加载的结果返回给上一级界面;
     *
     * @param memberId
     * @param callback
     */
    public ArtsImageListAdapter(String memberId, ContinueCallback callback, ValueProvider valueProvider)
    {

        this.memberId = memberId;
        this.callback = callback;
        this.valueProvider = valueProvider;
        items = new ArrayList<>();
        // Full-span params make the head spacer stretch across both staggered columns instead of
        // taking one cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        View headerView = UiUtils.inflate(R.layout.nullview);
        headerView.setLayoutParams(layoutParams);
        setHeadView(headerView);
        // The foot gets its own full-span params object, so the loading view sits beneath both
        // columns.
        layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        View loadingView = UiUtils.inflate(R.layout.item_foot_loadingview);
        loadingView.setLayoutParams(layoutParams);
        setFootView(loadingView);
        // The first-page request starts during construction, before getRecyclerView has
        // necessarily been called.
        loadFirstPage();
    }

    // 只在高度变大时更新头部占位视图的高度, 并滚回顶部
    public void setHeaderHeight(int headerHeight)
    {

        // The spacer only grows. With it at 300, a call with 200 is ignored, and a call with 400
        // resizes it and scrolls to the top. Any exception, such as from a null recyclerView, is
        // caught and printed.
        if (this.headerHeight < headerHeight)
        {
            this.headerHeight = headerHeight;
            if (headView != null)
            {
                try
                {
                    ViewGroup.LayoutParams paramp = headView.getLayoutParams();
                    paramp.height = headerHeight;
                    headView.setLayoutParams(paramp);
                    // Scrolling to position 0 brings the resized spacer into view, so the data
                    // starts right below the new header height.
                    recyclerView.scrollToPosition(0);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView()
    {

        if (recyclerView == null)
        {
            // Created once on the first call; later calls return the existing list through the
            // base class.
            recyclerView = (RecyclerView) UiUtils.inflate(R.layout.item_recyclerview);
            recyclerView.setPadding(UiUtils.getDimen(R.dimen.base5dp), 0, UiUtils.getDimen(R.dimen.base5dp), 0);
            if (layoutManager == null)
            {
                // Two vertical staggered columns, so each cell keeps its own height from the
                // aspect ratio set in bindItem.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.invalidateItemDecorations();
            recyclerView.setAdapter(this);
            attachRecyclerView(recyclerView);
        }
        return super.getRecyclerView();
    }

    @Override
    protected void onHeaderBound(){

    }
    @Override
    protected void onFootBound(){

    }

    /**
     * 加载首屏
     */
    private void loadFirstPage()
    {

        // With no memberId no request is sent, and the foot view keeps whatever visibility it had.
        if (!TextUtils.isEmpty(memberId))
        {

            if (footView != null)
            {
                // The loading foot shows while the request runs; each failure branch below hides
                // it again.
                footView.setVisibility(View.VISIBLE);
            }

            HttpClient.request(buildListUrl(memberId), AccountHomeActivity_reverse.class,
                    RequestParams.page("0", "" + firstPageSize), new ArtsImageListBeanParser(), new HttpClient.ResponseCallback()
                    {

                        @Override
                        public void onSuccess(Object result)
                        {

                            try
                            {
                                ArtsImageListBean object = (ArtsImageListBean) result;
                                // Only a success flag of exactly 1 counts. The returned list then
                                // replaces items outright, so a retry starts over instead of
                                // appending.
                                if (1 == object.success)
                                {
                                    items = object.data;
                                    if (items != null)
                                    {
                                        notifyDataSetChanged();
                                        if (callback != null)
                                        {
                                            Map<String, String> map = new HashMap<>();
                                            // An empty but non-null list still reports "false", so
                                            // the caller can tell "no works" apart from a failure,
                                            // which is reported as null.
                                            if (items.size() > 0)
                                            {
                                                map.put("success", "true");
                                            } else
                                            {
                                                map.put("success", "false");
                                            }
                                            callback.continueRunnable(map);
                                        }
                                        // Set to the requested size, e.g. 8, even if fewer rows
                                        // came back; this is what unlocks loadMore.
                                        loadedCount = firstPageSize;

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

                            // Transport errors only log and hide the foot; callback is not invoked
                            // on this path.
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

    private class ImageViewHolder extends ViewHolder
    {

        private SimpleDraweeView imageView;
        private TextView         nameView;

        public ImageViewHolder(View view)
        {

            super(view);

            int position = (int) view.getTag();
            imageView = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
            nameView = (TextView) view.findViewById(R.id.searchItemName);

        }

    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView)
    {

        return new ImageViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType)
    {

        return UiUtils.inflate(R.layout.item_art_image);
    }

    @Override
    protected int getDataItemType(int pos)
    {

        // Every data row reports the same view type, so createItemView always inflates
        // item_art_image.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, final int pos, int sub)
    {

        final ImageViewHolder iHolder = (ImageViewHolder) holder;

        // pos is a data index into items, not an adapter position.
        final ArtsImageListBean.DataEntity entity = items.get(pos);
        if (entity != null)
        {
            try
            {
                String artwork_name = entity.artwork_name_ch;
                // The Chinese artwork name is preferred, with the English one as fallback; the
                // name view is hidden when both are empty.
                if (TextUtils.isEmpty(artwork_name))
                {
                    artwork_name = entity.artwork_name_en;
                }

                try
                {
                    if (TextUtils.isEmpty(artwork_name))
                    {
                        iHolder.nameView.setVisibility(View.GONE);
                    } else
                    {
                        iHolder.nameView.setVisibility(View.VISIBLE);
                    }

                    iHolder.nameView.setMaxLines(6);

                    iHolder.nameView.setText(UiUtils.formatText(StringUtils.clean(artwork_name)));

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 有宽高信息时按宽高比显示, 否则显示为正方形;
                if (recyclerView != null)
                {

                    // Column width is half the list width minus the base15dp dimension, e.g. 540
                    // minus that dimension for a 1080-pixel-wide list.
                    int width = (int) (recyclerView.getWidth() / 2) - UiUtils.getDimen(R.dimen.base15dp);
                    // A zero width or a zero image dimension gives a square cell. Otherwise the
                    // width is fixed and the height follows the image's aspect ratio.
                    if (width == 0 || entity.image_height == 0
                            || entity.image_width == 0)
                    {
                        iHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                    } else
                    {
                        iHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        // 设置 图的 宽高比.
                        float aspectRatio = (float) (entity.image_width * 1.0 / entity.image_height);
                        // Width over height, e.g. an 800 x 600 image gives 1.333, so a
                        // 500-pixel-wide cell is about 375 pixels tall.
                        iHolder.imageView.setAspectRatio(aspectRatio);
                    }
                }
                UserManager.applyAverageColor(entity.image_ave, iHolder.imageView);
                ImageLoader.load(entity.image_url, iHolder.imageView);

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The listener is attached again on every bind, so a recycled holder always acts for
            // its current row.
            iHolder.itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // 重新构造 集合, 按原有顺序;
                    if (popwInfos == null)
                    {
                        // popwInfos is created once and cleared on each click, so the popup always
                        // receives the full current list in display order.
                        popwInfos = new ArrayList<>();
                    }

                    popwInfos.clear();

                    for (int i = 0; i < items.size(); i++)
                    {
                        ArtsImageListBean.DataEntity entity = items.get(i);

                        // The artist label is the Chinese name followed by a space and the English
                        // name when both exist, otherwise whichever one is present, otherwise
                        // empty.
                        String aName = "";
                        if (!TextUtils.isEmpty(entity.artist_name_ch))
                        {
                            aName = StringUtils.clean(entity.artist_name_ch);
                            if (!TextUtils.isEmpty(entity.artist_name_en))
                            {
                                aName += " " + StringUtils.clean(entity.artist_name_en);
                            }
                        } else if (!TextUtils.isEmpty(entity.artist_name_en))
                        {
                            aName = StringUtils.clean(entity.artist_name_en);
                        }

                        String aInfo = "";

                        // The English title is appended straight after the Chinese one with no
                        // separator. For example, "A" and "B" with date "1990" give "AB, 1990",
                        // and with no title the date alone is used.
                        if (!TextUtils.isEmpty(entity.artwork_name_ch))
                        {
                            aInfo = StringUtils.clean(entity.artwork_name_ch);
                            aInfo += StringUtils.clean(entity.artwork_name_en);
                        } else
                        {
                            aInfo = StringUtils.clean(entity.artwork_name_en);
                        }
                        if (!TextUtils.isEmpty(aInfo))
                        {
                            if (!TextUtils.isEmpty(entity.artwork_date))
                            {
                                aInfo += ", " + entity.artwork_date;
                            }
                        } else if (!TextUtils.isEmpty(entity.artwork_date))
                        {
                            aInfo = entity.artwork_date;
                        } else
                        {
                            aInfo = "";
                        }

                        int width;
                        int height;
                        try
                        {
                            width = entity.image_width;
                            height = entity.image_height;
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                        ImagePopwInfoBean popwInfoBean = new ImagePopwInfoBean(entity.image_url, aName, aInfo);
                        popwInfos.add(popwInfoBean);
                    }
                    // With no loaded items there is nothing to show, so no popup opens.
                    if (popwInfos != null && popwInfos.size() != 0)
                    {
                        // Subtracting one removes the head view, turning the holder's adapter
                        // position into an index within popwInfos; e.g. adapter position 3 opens
                        // at index 2.
                        ImagePopView.showImagePopw(popwInfos, holder.getAdapterPosition() - 1, new ContinueCallback()
                        {
                            @Override
                            public void continueRunnable(Map<String, String> params)
                            {

                                try
                                {
                                    // The popup reports an "index" string. A missing or
                                    // non-numeric value throws before valueProvider is queried,
                                    // and the exception is only printed.
                                    Integer.parseInt(params.get("index"));

                                    if (valueProvider != null)
                                    {
                                        valueProvider.getValue();
                                    }

                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }

            });

            // Binding the last data row asks for the next page; loadMore's own checks stop early
            // or repeated requests.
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

        // items can be null after a first page with null data, and that reads as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void loadMore()
    {

        // Runs only after the first page has succeeded, meaning loadedCount has reached
        // firstPageSize, and only when a memberId is set.
        if (loadedCount >= firstPageSize && !TextUtils.isEmpty(memberId))
        {

            if (items == null)
            {
                setLoadMoreEnabled(true);
                return;
            }
            // enabled marks a request in flight. A second call returns early while it is set, and
            // only onError and saveJson below clear it.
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

            // Requests pageSize rows starting at loadedCount, e.g. "8" and "6" for the first extra
            // page.
            HttpClient.request(buildListUrl(memberId), AccountHomeActivity_reverse.class,
                    RequestParams.page("" + loadedCount, "" + pageSize), new ArtsImageListBeanParser(), new HttpClient.ResponseCallback()
                    {

                        @Override
                        public void onSuccess(Object result)
                        {

                            try
                            {
                                ArtsImageListBean object = (ArtsImageListBean) result;

                                if (1 == object.success && object.data != null && !object.data.isEmpty())
                                {
                                    // Advanced before the insert, so the next request starts after
                                    // this page; e.g. 8 becomes 14.
                                    loadedCount += pageSize;
                                    // The +1 skips the head view at adapter position 0: with 8
                                    // rows loaded, 6 new rows are reported at positions 9 to 14.
                                    int start = items.size() + 1;
                                    items.addAll(object.data);
                                    notifyItemRangeInserted(start, object.data.size());
                                } else
                                {
                                    // A flag other than 1, or null or empty data, is handled as
                                    // the end of the list: setLoadMoreEnabled(true) is called and
                                    // the foot is hidden.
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

    private StaggeredGridLayoutManager layoutManager;
    private int                        itemWidth;

    /**
     * 按两列估算列表内容的总高度, 列表还没创建时返回 0
     *
     * @return
     */
    public int estimateContentHeight()
    {

        // Estimates the content height as rows times half the list width, treating each cell as
        // square. For example, 5 items in a 1080-pixel list give ceil(2.5) = 3 rows x 540 = 1620.
        // If getWidth throws, the previous itemWidth is used.
        if (recyclerView == null)
        {
            return 0;
        } else
        {
            int count = getDataCount();
            try
            {
                itemWidth = (int) (recyclerView.getWidth() / 2);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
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

    /**
     * Reused across clicks and rebuilt from items each time a cell is clicked.
     */
    private List<ImagePopwInfoBean> popwInfos;

}
