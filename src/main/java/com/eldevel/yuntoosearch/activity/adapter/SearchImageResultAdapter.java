/*
 * Shows image search results for a keyword in a two-column staggered grid, with a full-width head
 * row and a loading foot row, and fetches pages from the search API. search() empties the list and
 * calls loadFirstPage, which replaces items with the first ten results and sets offset. After
 * that, loadMore, driven by the base adapter, appends pages of loadMoreSize from that offset, and
 * the enabled flag blocks overlapping requests. bindItem sizes each cell from the item's width and
 * height, sends large images to a tiled loader and the rest to a plain one, and sets a click
 * handler. On click, every result is copied into a shared image list before the detail screen
 * opens with the tapped index.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.ImageDetailActivity_revise;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.base.FlowTagClickListener;
import com.eldevel.yuntoosearch.bean.SearchImageListBean;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.bean.parser.SearchImageBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.core.LargeImageLoader;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.TagsView_AddText;

import java.util.ArrayList;
import java.util.List;

public class SearchImageResultAdapter extends BaseRecyclerViewAdapter {

    /**
     * Index of the next result to request. It stays 0 until the first page succeeds, which is what
     * loadMore checks, then grows by loadMoreSize for each appended page (10, 20, 30...).
     */
    private int offset = 0;
    private int loadMoreSize = 10;
    private int firstPageSize = 10;
    private String keyword;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Current results in display order. The first page replaces the list with the parsed one and
     * loadMore appends to it. If a successful response has no data, it becomes null and
     * getDataCount reports 0.
     */
    private List<SearchImageListBean.DataEntity> items;

    private ContinueCallback listener;

    /**
     * The keyword is URL-encoded and used as a path segment, so "cat" gives BASE_URL +
     * api/search/image/cat/. Paging goes in the request params, not the path.
     */
    private String buildSearchUrl(String key) {
        return ApiConfig.BASE_URL + "api/search/image/" + StringUtils.encodeUrl(key) + "/";
    }

    public SearchImageResultAdapter(ContinueCallback listener) {
        this.listener = listener;
        items = new ArrayList<>();
        // Head and foot rows must span both staggered columns, so each gets full-span layout
        // params before being handed to the base adapter.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setFullSpan(true);

        View headView = UiUtils.inflate(R.layout.item_head_50dp);
        headView.setLayoutParams(lp);
        setHeadView(headView);

        StaggeredGridLayoutManager.LayoutParams lp1 = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.setFullSpan(true);
        View footView = UiUtils.inflate(R.layout.item_foot_loadingview);
        footView.setLayoutParams(lp1);
        setFootView(footView);
    }

    /**
     * Empty or null keys are ignored and the previous results stay. Clearing and notifying first
     * empties the grid at once, so old results are not shown while the first page loads.
     */
    public void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            keyword = key;
            offset = 0;
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
            loadFirstPage();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Built once and cached, so later calls return the same view with the same two-column
        // vertical layout manager. setAdapter and attachRecyclerView run only on this first pass.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) UiUtils.inflate(R.layout.item_recyclerview);
            recyclerView.setPadding(UiUtils.getDimen(R.dimen.base5dp), 0, UiUtils.getDimen(R.dimen.base5dp), 0);
            if (layoutManager == null) {
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.invalidateItemDecorations();
            recyclerView.setAdapter(this);
            attachRecyclerView(recyclerView);
        }
        return super.getRecyclerView();
    }

    private void loadFirstPage() {
        if (!TextUtils.isEmpty(keyword)) {
            // The foot row serves as the loading indicator while the request runs; the error and
            // no-data paths change it through showNoMore.
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // Always requests offset 0 with firstPageSize, so a retry repeats the same first page.
            HttpClient.request(buildSearchUrl(keyword), SearchActivity.class, RequestParams.paging("0", firstPageSize + ""),
                    new SearchImageBeanParser(),
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void saveJson(String result) {

                        }

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                SearchImageListBean m = (SearchImageListBean) result;
                                if (1 == m.success) {
                                    // The parsed list replaces the current one instead of being
                                    // merged, so a retry or a new search never duplicates rows.
                                    items = m.data;
                                    if (items != null) {
                                        // Marks the first page as loaded, so loadMore will start
                                        // requesting from result 10.
                                        offset = firstPageSize;
                                        if (items.isEmpty()) {
                                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                        }
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    if (footView != null) {
                                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while casting or reading the result, including a
                                // null result, ends with the same no-data foot as a non-success
                                // flag.
                                if (footView != null) {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            }
                        }

                        @Override
                        public void onError(String ex) {
                            Logger.d(ex);
                            if (footView != null) {
                                // A network error shows the reload tip instead of the no-data
                                // text.
                                showNoMore(UiUtils.getString(R.string.reloadTip));
                            }
                        }
                    });

        }
    }

    /**
     * Holds the tag strip, the sized image frame and two alternative image views: a plain drawee
     * view and a tiled scale view. Only one of the two is made visible on each bind.
     */
    private class ImageResultViewHolder extends ViewHolder {

        private TagsView_AddText tagsView;

        private FrameLayout imageLayout;

        private SimpleDraweeView image;

        private SubsamplingScaleImageView scaleImage;

        private View clickView;

        public ImageResultViewHolder(View itemView) {
            super(itemView);
            ((Integer) itemView.getTag()).intValue();
            tagsView = (TagsView_AddText) itemView.findViewById(R.id.searchItemName);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.itemImageLayout);
            clickView = itemView.findViewById(R.id.clickView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
            scaleImage = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);
        }
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_eldevel_image);
    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        return new ImageResultViewHolder(itemView);
    }

    @Override
    protected int getDataItemType(int position) {
        // Every data row uses one view type, so all rows share the item_eldevel_image layout and
        // holders can be recycled among any of them.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, final int position, int type) {
        final ImageResultViewHolder imageHolder = (ImageResultViewHolder) holder;
        SearchImageListBean.DataEntity item = items.get(position);
        if (item != null) {
            try {
                // The tag strip is hidden only when both intro and tags are empty. setFlowTags
                // still runs either way, so a recycled view always holds this item's content.
                if (TextUtils.isEmpty(item.picture_intro) && TextUtils.isEmpty(item.pro_tag_list)) {
                    imageHolder.tagsView.setVisibility(View.GONE);
                } else {
                    imageHolder.tagsView.setVisibility(View.VISIBLE);
                }
                imageHolder.tagsView.setFlowTags(StringUtils.decodeText(item.pro_tag_list), StringUtils.decodeText(item.picture_intro), 1, new FlowTagClickListener() {
                    @Override
                    public void onTagClick(String keyWord) {
                        // A tapped tag re-runs the search only when the current activity is
                        // SearchActivity; anywhere else the tap does nothing.
                        if (UiUtils.getCurrentActivity() instanceof SearchActivity) {
                            try {
                                ((SearchActivity) UiUtils.getCurrentActivity()).search(keyWord);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Cell sizing is skipped until getRecyclerView has built the list view.
                if (recyclerView != null) {
                    // Cell width is half the list width minus the 5dp margin, and the height keeps
                    // the image's aspect ratio. For example, width 350 and an image 1000 wide by
                    // 2000 high give a ratio of 0.5 and a height of 700. Heights at or below
                    // base122dp are raised to base122dp, and a zero width, height or image
                    // dimension falls back to that height.
                    int w = recyclerView.getWidth() / 2;
                    int margin = UiUtils.getDimen(R.dimen.base5dp);
                    int width = w - margin;
                    int h = Integer.parseInt(toIntString(item.image_height) + "");
                    int irw = Integer.parseInt(toIntString(item.image_width) + "");
                    if (width != 0 && h != 0 && irw != 0) {
                        int height = (int) ((float) width / (float) (irw * 1.0 / h));
                        if (height <= UiUtils.getDimen(R.dimen.base122dp)) {
                            height = UiUtils.getDimen(R.dimen.base122dp);
                        }
                        imageHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                    } else {
                        imageHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, UiUtils.getDimen(R.dimen.base122dp)));
                    }
                }

                int width = Integer.parseInt(toIntString(item.image_width) + "");
                int height = Integer.parseInt(toIntString(item.image_height) + "");
                // The choice uses the image's own dimensions and id, not the cell size. Large
                // images go through LargeImageLoader into the scale view with center-crop, and the
                // rest go through ImageLoader into the drawee view. The other view is hidden, so a
                // recycled holder never shows both.
                boolean large_image = UiUtils.isLargeImage(width, height, item.picture_id + "");
                if (large_image) {
                    imageHolder.image.setVisibility(View.GONE);
                    imageHolder.scaleImage.setVisibility(View.VISIBLE);
                    imageHolder.scaleImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        LargeImageLoader.load(item.image_url, imageHolder.scaleImage, item.image_ave);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    imageHolder.image.setVisibility(View.VISIBLE);
                    imageHolder.scaleImage.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(item.image_ave)) {
                        UserManager.setAverageColor(item.image_ave, imageHolder.image);
                    }
                    ImageLoader.load(item.image_url, imageHolder.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // position is captured at bind time, so the detail screen gets the row's index from
            // when it was last bound.
            imageHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Every loaded result is converted into a EldevelImageListBean entry, not just
                    // the tapped one, so the detail screen gets the whole list. Numeric fields go
                    // through toIntString, so blank or non-numeric values become 0.
                    List<EldevelImageListBean.DataEntity> list = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        EldevelImageListBean.DataEntity dataEntity = new EldevelImageListBean.DataEntity();
                        SearchImageListBean.DataEntity dataEntity1 = items.get(i);
                        dataEntity.image_url = dataEntity1.image_url;
                        dataEntity.picture_id = Integer.parseInt(toIntString(dataEntity1.picture_id) + "");
                        dataEntity.pro_tag_list = dataEntity1.pro_tag_list;
                        dataEntity.db_ref_info = dataEntity1.db_ref_info;
                        dataEntity.picture_intro = dataEntity1.picture_intro;
                        dataEntity.image_ave = dataEntity1.image_ave;
                        dataEntity.image_width = Integer.parseInt(toIntString(dataEntity1.image_width) + "");
                        dataEntity.image_height = Integer.parseInt(toIntString(dataEntity1.image_height) + "");
                        list.add(dataEntity);
                    }
                    // The list reaches the detail screen through a static field on
                    // BaseApplication; only the index travels as an intent extra.
                    BaseApplication.imageList = list;
                    intent.putExtra("imageIndex", position);
                    UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                }
            });
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void loadMore() {
        // No request is made before the first page has succeeded (offset still below 10) or when
        // there is no keyword.
        if (offset < firstPageSize || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (items == null) {
            setLoadMoreEnabled(true);
            return;
        }
        // enabled marks a request in flight, so repeated scroll triggers send only one request. It
        // is set just before the call and cleared in saveJson and onError, and loadMoreEnabled is
        // turned off at the same time.
        if (enabled) {
            return;
        }
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // After the first page, offset is 10, so this asks for results 10 to 19; on success offset
        // becomes 20.
        HttpClient.request(buildSearchUrl(keyword), SearchActivity.class,
                RequestParams.paging(offset + "", loadMoreSize + ""),
                new SearchImageBeanParser(), new HttpClient.ResponseCallback() {

                    @Override
                    public void saveJson(String result) {
                        enabled = false;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            SearchImageListBean m = (SearchImageListBean) result;
                            if (1 == m.success && m.data != null && !m.data.isEmpty()) {
                                // offset advances by the requested page size, not by the number of
                                // results returned.
                                offset += loadMoreSize;
                                // Insertion starts one past the current data count, which matches
                                // the single head row placed before the data rows.
                                int startPosition = items.size() + 1;
                                items.addAll(m.data);
                                notifyItemRangeInserted(startPosition, m.data.size());
                            } else {
                                // A non-success flag or null or empty data hides the foot (an
                                // empty list keeps its no-data tip) and leaves offset unchanged,
                                // so the next loadMore asks for the same offset again.
                                setLoadMoreEnabled(true);
                                if (footView != null && recyclerView != null && getDataCount() > 0) {
                                    footView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setLoadMoreEnabled(true);
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        enabled = false;
                        Logger.d(ex);
                        setLoadMoreEnabled(true);
                    }
                });

    }

    /**
     * Normalises a numeric string before the Integer.parseInt calls above. Null, empty or
     * unparseable input such as "12.5" gives "0", and "007" gives "7".
     */
    private String toIntString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        } else {
            try {
                return Integer.parseInt(value) + "";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }
    }

    /**
     * Shows the loading state and repeats the first-page request for the current keyword; when it
     * succeeds, the existing items are replaced.
     */
    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }
}
