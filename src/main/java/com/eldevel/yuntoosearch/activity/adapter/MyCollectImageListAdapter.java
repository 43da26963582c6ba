/*
 * Feeds a two-column staggered grid of the user's collected images from a paged server list,
 * framed by a full-width head and a loading foot. Construction builds the head and foot, then
 * fetches the first page. Later pages are fetched from bindItem through loadMore once the user
 * scrolls near the end. The items list and offset are shared by both fetch paths and by the two
 * removal methods, which keep the grid in step when an item is uncollected. Tapping a cell hands
 * the whole list to BaseApplication for the detail screen, and long-pressing offers to uncollect
 * it.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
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
import com.eldevel.yuntoosearch.activity.MainActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.event.ItemRemovedEvent;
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

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MyCollectImageListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Count that gates load-more. It stays 0 until the first page succeeds, then becomes
     * initialPageSize and grows by pageSize after each later page, e.g. 10, 20, 30. The request
     * itself starts at the number of items held, which un-collecting lowers.
     */
    private int offset = 0;
    private int pageSize = 10;
    private int initialPageSize = 10;
    /**
     * Backing list for the data rows. It is null until the first page arrives, and getDataCount
     * reports that as zero rows.
     */
    private List<EldevelImageListBean.DataEntity> items;
    // 收藏图片
    private final String collectedUrl = ApiConfig.baseUrl + "api/member/picture/collected/";

    /**
     * Holds both image views because bindItem shows exactly one of them per cell, plus the overlay
     * view that receives taps and long presses.
     */
    private class ItemViewHolder extends ViewHolder {
        private SubsamplingScaleImageView scaledImage;
        private TagsView_AddText tagsView;
        private SimpleDraweeView image;
        private FrameLayout imageLayout;
        private View clickView;

        public ItemViewHolder(View view) {
            super(view);
            int type = (Integer) view.getTag();
            imageLayout = (FrameLayout) view.findViewById(R.id.itemImageLayout);
            clickView = view.findViewById(R.id.clickView);
            image = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
            scaledImage = (SubsamplingScaleImageView) view.findViewById(R.id.searchItemImage_s);
            tagsView = (TagsView_AddText) view.findViewById(R.id.searchItemName);
        }
    }

    /**
     * The head and foot must exist before the first request, because its callbacks show status
     * messages through the foot.
     */
    public MyCollectImageListAdapter() {
        initHead();
        initFoot();
        loadFirstPage();
    }

    private void initHead() {
        // Full span makes the head stretch across every column of the staggered grid instead of
        // occupying a single cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        View headLayout = UiUtils.inflate(R.layout.item_head_52dp);
        headLayout.setLayoutParams(layoutParams);
        setHeadView(headLayout);
    }

    private void initFoot() {
        // As with the head, full span lets the loading foot cover the grid's whole width.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        View footLayout = UiUtils.inflate(R.layout.item_foot_loadingview);
        footLayout.setLayoutParams(layoutParams);
        setFootView(footLayout);
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, final int type) {
        return UiUtils.inflate(R.layout.item_collect_image);
    }

    @Override
    protected int getDataItemType(int holderPosition) {
        // Every data row reports the same type, so one layout and one holder class serve all
        // cells.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, int holderPosition, int type) {
        boolean success = false;
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final EldevelImageListBean.DataEntity item = items.get(holderPosition);
        if (item == null) {
            return success;
        }
        try {
            // The tags view is hidden when both text fields are empty, but its tags are still set
            // on every bind, so a recycled cell never keeps text from a previous item.
            if (TextUtils.isEmpty(item.pro_tag_list) && TextUtils.isEmpty(item.picture_intro)) {
                itemHolder.tagsView.setVisibility(View.GONE);
            } else {
                itemHolder.tagsView.setVisibility(View.VISIBLE);
            }
            itemHolder.tagsView.setFlowTags(StringUtils.formatText(item.pro_tag_list),
                    StringUtils.formatText(item.picture_intro), null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (recyclerView != null) {
                // Cell width is half the list width less a small margin, to fit two columns.
                // Before layout the width can be 0, which falls into the fixed-height branch.
                int w = recyclerView.getWidth() / 2 - UiUtils.getDimens(R.dimen.base5dp);
                int h = item.image_height;
                int ww = item.image_width;
                if (w == 0 || h == 0 || ww == 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,
                            UiUtils.getDimens(R.dimen.base122dp));
                    itemHolder.imageLayout.setLayoutParams(layoutParams);
                } else {
                    // Height follows the image's aspect. With w 500 and an image 1000 wide by 800
                    // high, the ratio is 1.25 and the height is 400. Results at or below base122dp
                    // are raised to that floor.
                    double ratio = ww * 1.0 / h;
                    int height = (int) ((float) w / (float) ratio);
                    if (height <= UiUtils.getDimens(R.dimen.base122dp)) {
                        height = UiUtils.getDimens(R.dimen.base122dp);
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, height);
                    itemHolder.imageLayout.setLayoutParams(layoutParams);
                }
            }
            // Cells are recycled, so the visibility of both views is set on each bind. Large
            // images go to the subsampling view with center-crop scaling, and others go to the
            // drawee view.
            if (UiUtils.isLargeImage(item.image_width, item.image_height, "" + item.picture_id)) {
                itemHolder.image.setVisibility(View.GONE);
                itemHolder.scaledImage.setVisibility(View.VISIBLE);
                itemHolder.scaledImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                try {
                    LargeImageLoader.load(item.image_url, itemHolder.scaledImage, item.image_ave);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                itemHolder.image.setVisibility(View.VISIBLE);
                itemHolder.scaledImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.image_ave)) {
                    UserManager.setPlaceholder(item.image_ave, itemHolder.image);
                }
                ImageLoader.display(item.image_url, itemHolder.image);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Publishes the whole list through BaseApplication.imageList, marks every entry collected,
        // and passes the tapped position as imageIndex. indexOf is evaluated at click time, so the
        // index stays correct after removals have shifted rows since binding.
        itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                BaseApplication.imageList  = items;
                if (BaseApplication.imageList != null) {
                    for (int i = 0; i < BaseApplication.imageList.size(); i++) {
                        BaseApplication.imageList.get(i).is_collected = true;
                    }
                }
                intent.putExtra("imageIndex",items.indexOf(item));
                UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
            }
        });
        // A long press asks for confirmation, then sends an uncollect request. Only a successful
        // result removes the cell; otherwise a failure toast appears. Returning true consumes the
        // press so no tap follows.
        itemHolder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UserManager.showDialog("取消收藏", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.toggleCollect("" + item.picture_id, item.db_ref_info, false, new UserManager.ResultCallback() {
                            @Override
                            public void successTotal(int total) {
                            }

                            @Override
                            public void onSuccessResult(boolean success) {
                                if (success) {
                                    removeCollectedItem("" + item.picture_id);
                                } else {
                                    UiUtils.showToast("操作失败");
                                }
                            }
                        });
                    }
                }, "取消", null);
                return true;
            }
        });

        // Paging starts only once at least 20 items are loaded. After that, binding any of the
        // last 15 (e.g. index 5 to 19 of 20) calls loadMore, which does not send a new request
        // while its enabled flag is set.
        if (items.size() >= 20) {
            if (holderPosition >= items.size() - 15) {
                loadMore();
            }
        }
        return success;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Requests the first page from offset 0 and, on success, replaces items wholesale, so it
     * serves both the initial load and retries. A non-success flag or a parse exception shows the
     * no-data tip in the foot. A network error shows the retry tip and posts a LoadedEvent(true)
     * event, as does a saveJson callback.
     */
    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        HttpClient.request(collectedUrl, MainActivity.class,
                                RequestParams.create("0", "" + initialPageSize),
                                new EldevelImageListBeanParser(),
                                new HttpClient.ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        try {
                                            EldevelImageListBean bean = (EldevelImageListBean) object;
                                            if (1 == bean.success) {
                                                // Offset is set to the size requested rather than
                                                // the count received, so the next page starts after
                                                // the first initialPageSize entries even if
                                                // filtering dropped some.
                                                offset = MyCollectImageListAdapter.this.initialPageSize;

                                                List<EldevelImageListBean.DataEntity> data = bean.data;
                                                data = filterInvalidItems(data);
                                                items = toDisplayList(data);
                                                if (items != null) {
                                                    notifyDataSetChanged();
                                                }
                                            } else {
                                                if (footView != null) {
                                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (footView != null) {
                                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        Logger.debug(msg);
                                        if (footView != null) {
                                            showNoMore(UiUtils.getString(R.string.reloadTip));
                                            EventBus.getDefault().post(new LoadedEvent(true));
                                        }
                                    }

                                    @Override
                                    public void saveJson(String json) {
                                        EventBus.getDefault().post(new LoadedEvent(true));
                                    }
                                });
    }

    /**
     * Returns its argument unchanged. Both load paths route server data through it before display.
     */
    private List<EldevelImageListBean.DataEntity> toDisplayList(List<EldevelImageListBean.DataEntity> list) {
        return list;
    }

    @Override
    protected void loadMore() {
        if (offset >= initialPageSize) {
            if (items == null) {
                setLoadMoreEnabled(true);
            } else {
                if (!enabled) {
                    enabled = true;
                    loadMoreEnabled = false;
                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    HttpClient.request(collectedUrl, MainActivity.class,
                            RequestParams.create("" + items.size(), "" + pageSize),
                            new EldevelImageListBeanParser(),
                            new HttpClient.ResponseCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    try {
                                        EldevelImageListBean bean = (EldevelImageListBean) object;
                                        if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
                                            if (bean.data != null) {
                                                // offset advances by pageSize, the size asked for,
                                                // regardless of how many entries came back.
                                                offset = offset + pageSize;
                                            }
                                            // first new row comes after the head view
                                            int pos = items.size() + 1;
                                            List<EldevelImageListBean.DataEntity> temp = toDisplayList(bean.data);

                                            // filterInvalidItems edits temp in place and returns
                                            // it, so temp.size() below already counts only the
                                            // kept entries that were inserted.
                                            items.addAll(filterInvalidItems(temp));
                                            notifyItemRangeInserted(pos, temp.size());
                                        } else {
                                            // A failed or empty-data page shows the no-data tip
                                            // when no items exist. When items are already shown,
                                            // it hides the foot and re-enables loading instead.
                                            if (items.size() == 0) {
                                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                            } else {
                                                setLoadMoreEnabled(true);
                                                if (footView != null && recyclerView != null) {
                                                    footView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        setLoadMoreEnabled(true);
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    // Clearing enabled lets the next loadMore call request this
                                    // same page again, since offset did not advance.
                                    enabled = false;
                                    Logger.debug(msg);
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
    }

    /**
     * Removes the first item whose picture_id matches, notifies that single row and posts an
     * ItemRemovedEvent. The early return leaves any duplicates in place. An emptied list switches the foot to
     * the no-data tip.
     */
    public void removeCollectedItem(String picture_ids) {
        if (!TextUtils.isEmpty(picture_ids) && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (picture_ids.equals("" + items.get(i).picture_id)) {
                    try {
                        items.remove(i);
                        // adapter position is shifted by the head view
                        this.notifyItemRemoved(i + 1);
                        EventBus.getDefault().post(new ItemRemovedEvent());
                        if (items.size() == 0) {
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Accepts a comma-separated id list such as "3,7" and removes at most one item per id. Each
     * matched id is blanked so it cannot match again, and i is stepped back because the next item
     * has shifted into the removed slot. A single notifyDataSetChanged covers all removals.
     */
    public void removeCollectedItems(String picture_ids) {
        if (!TextUtils.isEmpty(picture_ids)) {
            String[] ids = picture_ids.split(",");
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    for (int j = 0; j < ids.length; j++) {
                        if (!ids[j].equals("") && ids[j].equals("" + items.get(i).picture_id)) {
                            try {
                                items.remove(i);
                                i--;
                                ids[j] = "";
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops entries whose picture_id is 0, editing the given list in place and returning that same
     * list. Stepping i back keeps the entry that shifted into the removed index from being
     * skipped. A null list passes through as null.
     */
    private List<EldevelImageListBean.DataEntity> filterInvalidItems(List<EldevelImageListBean.DataEntity> newItems) {
        if (newItems != null) {
            for (int i = 0; i < newItems.size(); i++) {
                EldevelImageListBean.DataEntity item = newItems.get(i);
                if (item.picture_id == 0) {
                    newItems.remove(i);
                    i--;
                }
            }
        }
        return newItems;
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then reloads from the first page, replacing any existing items
        // on success.
        showLoading();
        loadFirstPage();
    }
}
