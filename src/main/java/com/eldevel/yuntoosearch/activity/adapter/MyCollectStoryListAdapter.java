/*
 * Shows the signed-in user's collected items in a staggered grid, with a full-span header and a
 * full-span loading footer around the data rows. Each row is either a story card or an image card,
 * chosen by the item's item_type. Building the adapter requests the first page of 7 items from
 * offset 0. Binding a row near the end calls loadMore, which fetches pages of 6 starting at
 * loadedCount and appends them. A long press on a story unmarks it through UserManager and then
 * drops it from the list with removeCollected, so collectedStories and loadedCount are shared by
 * all of these paths.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.MyCollectListBean;
import com.eldevel.yuntoosearch.bean.UserInfo;
import com.eldevel.yuntoosearch.bean.parser.MyCollectListBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.event.ItemRemovedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.TagsView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class MyCollectStoryListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Used by both the first-page request and loadMore; the paging window is passed as
     * RequestParams.build(offset, count).
     */
    private final String collectedStoriesUrl = ApiConfig.baseUrl + "api/member/story/collected/";
    /**
     * getDataItemType returns these values and createItemView and bindItem branch on them.
     * CollectViewHolder compares the view tag against the same literals 1 and 2, so those places
     * must stay in step.
     */
    private final int typeStory = 1;
    private final int typeImage = 2;

    /**
     * Server offset for the next page. It becomes initialPageSize after the first load, grows by
     * pageSize per page, and drops by one per removal so the offset keeps matching the server's
     * shrinking list.
     */
    private int loadedCount = 0;
    private int pageSize = 6;//加载分页数
    /**
     * loadMore does nothing while loadedCount is below this value and no list has arrived, so
     * paging cannot start before the first page succeeds.
     */
    private int initialPageSize = 7;//第一次加载的数量

    /**
     * Null until the first successful response; getDataCount reports zero rows until then.
     */
    private List<MyCollectListBean.DataEntity> collectedStories;

    /**
     * Header and footer each get their own full-span params so they stretch across every column
     * instead of sitting in one column.
     */
    public MyCollectStoryListAdapter() {
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        View headView = UiUtils.inflate(R.layout.item_head_52dp);
        headView.setLayoutParams(params);
        setHeadView(headView);

        params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        View footView = UiUtils.inflate(R.layout.item_foot_loadingview);
        footView.setLayoutParams(params);
        setFootView(footView);

        // Starts the first-page request at once, so the list fills without any call from the
        // owner.
        loadFirstPage();
    }

    /**
     * Loads the first page (offset "0", count initialPageSize) and replaces the whole list on
     * success; the constructor and onRetry both use it.
     */
    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        HttpClient.request(collectedStoriesUrl, UserInfo.class,
                RequestParams.build("0", initialPageSize + ""),
                new MyCollectListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    MyCollectListBean publishStoryBean = (MyCollectListBean) response;
                    if (1 == publishStoryBean.success) {
                        // The list is replaced, not appended to, so a retry starts from a fresh
                        // list.
                        collectedStories = publishStoryBean.data;

                        if (collectedStories != null) {
                            notifyDataSetChanged();
                            // Set to the requested size, not the returned count. For example, if
                            // the server returns 3 items, loadedCount still becomes 7.
                            loadedCount = initialPageSize;
                        }
                    } else {
                        // A success flag other than 1 shows the no-data tip in the footer instead
                        // of rows.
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
            public void onError(String result) {
                Logger.debug(result);
                if (footView != null) {
                    showNoMore(UiUtils.getString(R.string.reloadTip));
                    // After showing the retry tip, a LoadedEvent(true) is posted on the
                    // default EventBus. saveJson posts the same event.
                    EventBus.getDefault().post(new LoadedEvent(true));
                }
            }

            @Override
            public void saveJson(String json) {
                EventBus.getDefault().post(new LoadedEvent(true));
            }
        });
    }
    @Override
    protected boolean bindItem(ViewHolder holder, int position, int type) {
        final CollectViewHolder vh = (CollectViewHolder) holder;
        final MyCollectListBean.DataEntity story = collectedStories
                .get(position);
        if (type == typeStory) {
            vh.titleText.setText(UiUtils.formatText(StringUtils.normalize(story.story_title)));
            // Caches the original source on disk, so covers are not downloaded again after a
            // rebind.
            Glide.with(UiUtils.getContext()).load(story.story_cover_url).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(vh.coverImage);
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // 判断是否是详情跳转
                    if (story.activity_url != null && !TextUtils.isEmpty(story.activity_url)) {
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(story.activity_url);
                        intent.putExtra("isstory", true);
                        intent.putExtra("title", story.story_title);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UiUtils.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("storyId", story.story_id + "");
                        intent.putExtra("isStoryList", false);
                        // Joins every loaded story id with a trailing comma. For example, ids 5
                        // and 9 give "5,9,". This is passed together with pageSize as "limit".
                        StringBuilder storyIds = new StringBuilder();
                        for (int i = 0; i < collectedStories.size(); i++) {
                            storyIds.append(collectedStories.get(i).story_id + ",");
                        }
                        intent.putExtra("storyIdList", storyIds.toString());
                        intent.putExtra("limit", pageSize);
                        intent.putExtra("style", "1");
                        UiUtils.startActivity(DetailActivity_revise.class, intent);
                    }
                }
            });

            // The delete icon stays hidden; removal is done only through the long-press dialog
            // below.
            vh.deleteIcon.setVisibility(View.GONE);
            // 长按监听，解除收藏
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {

                    // On confirm, the story is unmarked on the server. Only a successful result
                    // calls removeCollected; a failure shows a toast and leaves the row in place.
                    UserManager.showConfirmDialog("取消收藏",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    UserManager.setCollected(story.story_id + "", false, new UserManager.ResultCallback() {
                                        @Override
                                        public void onSuccessResult(boolean isSuccess) {
                                            if (isSuccess) {

                                                MyCollectStoryListAdapter.this.removeCollected(story.story_id + "");
                                            } else {
                                                UiUtils.showToast("操作失败");
                                            }

                                        }

                                        @Override
                                        public void successTotal(int total) {

                                        }
                                    });
                                }
                            }, "取消", null);
                    // Returning true consumes the long press, so the item's normal click listener
                    // does not also fire.
                    return true;
                }
            });

            //*****************************显示图片********************************************
        } else if (type == typeImage) {
            try {
                try {
                    if (TextUtils.isEmpty("")){
                        vh.tagsView.setVisibility(View.GONE);
                    }else {
                        vh.tagsView.setVisibility(View.VISIBLE);
                    }
                    vh.tagsView.setMaxLines(2);
                    vh.tagsView.setFlowTags(StringUtils.normalize(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isLargeImage chooses between the subsampling view and the SimpleDraweeView;
                // exactly one of the two is made visible.
                if (UiUtils.isLargeImage(story.image_width, story.image_height, story.picture_id + "")) {
                    vh.image.setVisibility(View.GONE);
                    vh.largeImage.setVisibility(View.VISIBLE);
                    vh.largeImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        // Glide downloads the image into a File. Its Uri is handed to the
                        // subsampling view with scale 1, center (0,0) and orientation 0.
                        vh.largeImage.setTag(story);
                        Glide.with(BaseApplication.getInstance()).load(story.image_url)
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        if (vh.largeImage.getTag() != story) {
                                            return;
                                        }
                                        // 参数1：提供Uri给它
                                        vh.largeImage.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    vh.image.setVisibility(View.VISIBLE);
                    vh.largeImage.setVisibility(View.GONE);
                    // 显示占位符
                    if (!TextUtils.isEmpty(story.image_ave)) {
                        UserManager.setPlaceholderColor(story.image_ave, vh.image);
                    }
                    // Small images are shown through ImageLoader in the plain drawee view.
                    ImageLoader.display(story.image_url, vh.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            vh.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra("imageUrl", UserManager.wrapExtra(story.image_url));
                    intent.putExtra("imageInfo", UserManager.wrapExtra(story.picture_intro));
                    intent.putExtra("imageId", UserManager.wrapExtra(story.picture_id));
                    intent.putExtra("imageAve", UserManager.wrapExtra(story.image_ave));
                    intent.putExtra("isCollected", UserManager.wrapExtra(story.is_collected));
                    intent.putExtra("isBigImage", UserManager.wrapExtra(UiUtils.isLargeImage(story.image_width, story.image_height, story.picture_id + "")));
                    intent.putExtra("db_ref_info", UserManager.wrapExtra(story.db_ref_info));
                }
            });
        }

        // Paging only triggers once the list holds at least pageSize items and the bound row is
        // within the last 5. For example, with 7 items, positions 2 to 6 call loadMore. loadMore's
        // own guards stop repeated requests.
        if (collectedStories.size() >= pageSize) {
            if (position >= (collectedStories.size() - 5)) {
                loadMore();
            }
        }

        return false;
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        // Every row, story or image, shares the same holder class; the holder picks its fields
        // from the view tag.
        return new CollectViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        View view;
        if (itemType == typeImage) {
            view = UiUtils.inflate(
                    R.layout.item_eldevel_image_collect);
        }else {
            view = UiUtils.inflate(
                    R.layout.item_collect_story);
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {
        MyCollectListBean.DataEntity collectStory = collectedStories
                .get(position);
        if (collectStory.item_type == 2) {
            return typeImage;
        }
        return typeStory;
    }

    @Override
    public int getDataCount() {
        return collectedStories == null ? 0 : collectedStories.size();
    }

    /**
     * Only the fields for the holder's own kind are looked up; the others stay null, so bindItem
     * must touch only the fields that match the row type.
     */
    private class CollectViewHolder extends ViewHolder {

        private SimpleDraweeView coverImage;
        private TextView titleText;
        private ImageView deleteIcon;

        private FrameLayout imageLayout;
        private SubsamplingScaleImageView largeImage;
        private SimpleDraweeView image;
        private TagsView tagsView;
        private View clickView;

        public CollectViewHolder(View view) {
            super(view);
            // Relies on the inflated view's tag holding the row type as an Integer, with 2 for
            // image and 1 for story layouts.
            int viewtype = (Integer) view.getTag();
            if (viewtype==typeImage){
                clickView = view.findViewById(R.id.clickView);
                imageLayout = (FrameLayout) view.findViewById(R.id.searchItemImageLayout);
                image = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
                largeImage = (SubsamplingScaleImageView) view.findViewById(R.id.searchItemImage_s);
                tagsView = (TagsView) view.findViewById(R.id.searchItemName);
            }else if (viewtype==typeStory){
                coverImage = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
                titleText = (TextView) view.findViewById(R.id.tv_title);
                deleteIcon = (ImageView) view.findViewById((R.id.iv_delete_collect));
            }
        }
    }

    /**
     * 除掉一个收藏
     */
    public void removeCollected(String storyId) {
        // Does nothing for an empty id or before the first page has arrived.
        if (TextUtils.isEmpty(storyId) || collectedStories == null) {
            return;
        }
        for (int i = 0; i < collectedStories.size(); i++) {
            // Compares string forms, so the numeric story_id matches the string passed in. Only
            // the first match is removed before returning.
            if (storyId.equals(collectedStories.get(i).story_id + "")) {
                try {
                    collectedStories.remove(i);
                    // The server list is now one shorter, so the next page's offset moves back by
                    // one to avoid skipping an item.
                    loadedCount--;
                    //加上headview
                    notifyItemRemoved(i + 1);
                    // An ItemRemovedEvent is posted on the default EventBus after every successful
                    // removal.
                    EventBus.getDefault().post(new ItemRemovedEvent());
                    if (collectedStories.size() == 0) {
                        // Removing the last row shows the no-data tip in the footer.
                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadMore() {
        if (loadedCount < initialPageSize && collectedStories == null) {
            return;
        }
        if (collectedStories == null) {
            setLoadMoreEnabled(true);
            return;
        }
        if (enabled) {
            return;
        }
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // Requests pageSize items from offset loadedCount. For example, offsets run 7, 13, 19 as
        // pages succeed.
        HttpClient.request(collectedStoriesUrl, UserInfo.class,
                RequestParams.build(loadedCount + "", pageSize + ""),
                new MyCollectListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    MyCollectListBean publishStoryBean = (MyCollectListBean) response;
                    if (1 == publishStoryBean.success
                            && publishStoryBean.data != null && !publishStoryBean.data.isEmpty()) {
                        // Grows by pageSize, not by the number of items actually returned.
                        loadedCount += pageSize;

                        // Adapter position 0 is the header, so new rows start one past the data
                        // size. For example, with 7 items the first new row is adapter position 8.
                        int insertPos = collectedStories.size() + 1;
                        collectedStories.addAll(publishStoryBean.data);
                        notifyItemRangeInserted(insertPos, publishStoryBean.data.size());
                    } else {
                        // A failure flag or null or empty data re-enables load-more. The footer is
                        // hidden only while the adapter is attached to a RecyclerView and the list
                        // holds items; an empty list keeps its tip.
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
            public void onError(String result) {
                enabled = false;
                Logger.debug(result);
                setLoadMoreEnabled(true);
            }

            @Override
            public void saveJson(String json) {
                enabled = false;
            }
        });
    }

    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }

    /**
     * Scrolls to the row for a data index, adding 1 for the header, except for the last item,
     * which is scrolled to without the offset. For example, with size 10, position 3 scrolls to 4
     * and position 9 scrolls to 9. Negative or out-of-range positions are ignored.
     */
    public void scrollToNext(int position) {
        if (position > -1) {
            if (collectedStories != null && position < collectedStories.size()) {
                if (position == collectedStories.size() - 1) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    recyclerView.smoothScrollToPosition(position + 1);
                }
            }
        }
    }
}
