/*
 * Feeds a RecyclerView with channel stories fetched page by page from the home channel endpoints,
 * and binds each story to one of six card layouts chosen by its item_type. The constructor starts
 * loadFirstPage, which loads the first page of start items from the refresh URL, sets offset to
 * start and immediately chains loadMore. loadMore then fetches limit items at a time from the
 * channel URL, and bindItem calls it again once binding comes within five items of the end. The
 * shared enabled flag keeps two page requests from overlapping. The shared playingVideoView lets
 * only one card video play at a time.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.base.OnPlayListener;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.event.StringListHolder;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.EmptyView_H;
import com.eldevel.yuntoosearch.view.ItemGallery;
import com.eldevel.yuntoosearch.view.ItemVideoView;
import com.eldevel.yuntoosearch.view.YT_TextView;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Start index sent with the next page request; it stays 0 until the first page succeeds, and
     * while it is below start, loadMore does nothing.
     */
    private int offset = 0;
    /**
     * Number of items requested by each loadMore call, and the amount offset advances by after
     * each successful page.
     */
    private int limit = 10;
    /**
     * Size of the first refresh page, the offset at which paging begins, and the list size that
     * must be exceeded before bindItem triggers further loads.
     */
    private int start = 10;
    /**
     * These constants are compared with the server's item_type values in getDataItemType and are
     * also used as the RecyclerView view types; the value 5 has no constant, so such items get
     * type -1.
     */
    private final int typeSingleImage = 1;
    private final int typeStory = 2;
    private final int typeGallery = 3;
    private final int typeVideo = 4;
    private final int typeTopic = 6;
    private final int typeTopicList = 7;


    /**
     * Current feed; a successful refresh replaces it wholesale with the response list, and
     * loadMore appends to it.
     */
    public List<HomeListBeanV2.DataEntity> dataList = new ArrayList();
    /**
     * Holds the image list of the gallery card bound most recently; each gallery bind overwrites
     * it.
     */
    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;
    public RefreshLayout2 refreshLayout;

    /**
     * When true, each appended page also posts the story ids of the newly added items on the
     * EventBus.
     */
    private boolean reportStoryIds = false;//是否上报Id集合
    /**
     * Channel path segment inserted into both endpoint URLs; it defaults to "1" when the
     * constructor receives null or an empty string.
     */
    private String style;
    /**
     * Highest position bound so far (above 1); only cards bound beyond it get the slide-in
     * animation, so scrolling back up does not replay it.
     */
    private int lastBoundPosition = 1;
    /**
     * The card video that most recently started playing, shared by every video holder so that the
     * previous one can be reset.
     */
    private ItemVideoView playingVideoView;
    private int currentPlayPosition = -1;

    /**
     * Detach handling is routed through releaseHolder, which also performs the base-class detach.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        releaseHolder((ViewHolder) holder);
    }

    /**
     * For style "1" this yields ApiConfig.baseUrl followed by "v2/home/channel/1/refresh/"; it
     * serves only the first page.
     */
    private String buildRefreshUrl(String style) {
        return ApiConfig.baseUrl + "v2/home/channel/" + style + "/refresh/";
    }

    /**
     * Same channel path without the refresh suffix; loadMore pages through this URL with offset
     * and limit.
     */
    private String buildChannelUrl(String style) {
        return ApiConfig.baseUrl + "v2/home/channel/" + style + "/";
    }

    /**
     * Sets no style, head or foot view and starts no request, so nothing loads until onRetry or
     * loadMore is called.
     */
    public StoryListAdapter() {
        super();
    }

    /**
     * Builds the adapter around a channel and begins loading at once, so the refresh layout should
     * be ready before construction.
     */
    public StoryListAdapter(String style, RefreshLayout2 refreshLayout) {
        super();
        this.refreshLayout = refreshLayout;
        // An empty or null style falls back to channel "1", so both URLs always contain a path
        // segment.
        this.style = TextUtils.isEmpty(style) ? "1" : style;

        // Adds a blank header view and a loading footer; the footer is hidden and shown as
        // requests start and finish.
        this.setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dpToPx(0), UiUtils.getColor(R.color.colorWhiteS)));
        this.setFootView(UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_foot_loadingview));
        // Clears the in-flight guard that loadMore checks before requesting a page.
        enabled = false;

        // Kicks off the first-page request from the refresh endpoint.
        loadFirstPage();
    }

    // Requests the first page from the refresh endpoint
    private synchronized void loadFirstPage() {
        // Shows the pull-to-refresh spinner and hides the footer while the first page is loading.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);

        if (footView != null)
            footView.setVisibility(View.GONE);
        Logger.info("接口：" + buildRefreshUrl(style));
        // Requests offset "0" with a count of start (10), so the first page covers items 0 to 9.
        HttpClient.request(buildRefreshUrl(style), StoryListAdapter.class, RequestParams.build("0", start + ""), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object json) {
                try {
                    HomeListBeanV2 homeListBean = (HomeListBeanV2) json;

                    // Only a success value of 1 is treated as data; any other value takes the same
                    // path as an empty feed.
                    if (1 == (homeListBean.success)) {
                        // The list is replaced even if the response data is null; getDataCount
                        // then reports 0 and the null branch below shows the no-data tip.
                        dataList = homeListBean.data;
                        if (dataList != null) {
                            // Moving offset to start (10) satisfies the offset >= start check in
                            // loadMore, so paging can begin.
                            offset = start;
                            if (dataList.size() == 0) {
                                showNoMore(UiUtils.getString(com.eldevel.yuntoosearch.R.string.reloadTip_nodata));
                            } else {
                                // After the view is redrawn, a LoadedEvent(true) is posted
                                // and the second page is requested right away, with offset 10 and
                                // limit 10.
                                notifyDataSetChanged();
                                EventBus.getDefault().post(new LoadedEvent(true));
                                loadMore();
                            }
                        } else {
                            showNoMore(UiUtils.getString(com.eldevel.yuntoosearch.R.string.reloadTip_nodata));
                        }
                    } else {
                        // A non-success response shows the footer with the no-data tip instead of
                        // data.
                        if ((footView != null)) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        showNoMore(UiUtils.getString(com.eldevel.yuntoosearch.R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    // A cast or parse failure in the callback is handled the same way as a
                    // non-success response.
                    e.printStackTrace();
                    if ((footView != null)) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    showNoMore(UiUtils.getString(com.eldevel.yuntoosearch.R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String error) {
                // On a network error the spinner stops and the footer shows the reloadTip string
                // rather than the reloadTip_nodata string used for empty results.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                Logger.error(error);
                if ((footView != null)) {
                    footView.setVisibility(View.VISIBLE);
                }
                // onSuccess never stops the spinner; only this branch and saveJson turn it off.
                showNoMore(UiUtils.getString(com.eldevel.yuntoosearch.R.string.reloadTip));
            }

            @Override
            public void saveJson(String json) {
                // Stops the spinner and shows the footer when this callback runs; footView is used
                // here without a null check.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    footView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests the next page, but only after the first page has set offset to start and while no
     * other page request is in flight. Paging is tracked by offset, which moves by limit after
     * each success. The enabled flag marks a request as running. It is set before the request and
     * cleared in onError and saveJson, not in onSuccess.
     */
    @Override
    protected void loadMore() {

        Logger.info("当前进入了loadMore方法");
        Logger.info("当前LoadMore  offset" + offset + "  start" + start + "  limit" + limit + " isLoadMore" + enabled);

        // With offset still 0 (no first page yet), 0 >= 10 is false and the call is ignored.
        if (offset >= start) {
            // With no list to append to, the call only re-enables the base class's load-more
            // handling and returns.
            if (dataList == null) {
                Logger.info("当前listData为空");
                setLoadMoreEnabled(true);
            } else {

                // The guard is set before the request goes out, so calls from bindItem made while
                // it runs are only logged.
                if (!enabled) {
                    enabled = true;
                    // Base-class load-more is switched off while this request runs; the failure
                    // paths switch it back on through setLoadMoreEnabled(true).
                    loadMoreEnabled = false;
                    Logger.info("进入了网络请求的方法中");
                    // The footer is shown only while the adapter is attached to a RecyclerView.
                    if ((footView != null) && (recyclerView != null)) {
                        footView.setVisibility(View.VISIBLE);
                    }

                    // Sends the current offset and limit, for example "10" and "10" on the first
                    // call after a refresh.
                    HttpClient.request(buildChannelUrl(style), StoryListAdapter.class, RequestParams.build(offset + "", limit + ""), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object json) {

                            try {
                                HomeListBeanV2 homeListBean = (HomeListBeanV2) json;
                                // An empty data list takes the failure path below, so offset does
                                // not advance.
                                if (1 == (homeListBean.success) && homeListBean.data != null && !homeListBean.data.isEmpty()) {
                                    dataList.addAll(homeListBean.data);
                                    Logger.info("当前执行了添加数据的方法");
                                    Logger.info("当前添加后的集合大小" + dataList.size());

                                    // The new ids are read from index offset to the end before
                                    // offset is advanced; with offset 10 and a list now holding 20
                                    // items, ids 10 to 19 are posted with the marker -1.
                                    if (reportStoryIds) {
                                        List<String> storyIdList = new ArrayList<>();
                                        for (int i = offset; i < dataList.size(); i++)
                                            storyIdList.add(dataList.get(i).story_id + "");
                                        EventBus.getDefault().post(new StringListHolder(storyIdList, -1));
                                    }

                                    // Offset advances by limit no matter how many items arrived; a
                                    // page of 7 still moves it from 10 to 20.
                                    offset += limit;
                                    // Announces an insert whose size is the number of items just
                                    // appended.
                                    notifyItemRangeInserted(dataList.size() - homeListBean.data.size() + 1, homeListBean.data.size());

                                } else {
                                    // A failed or empty response re-enables base-class load-more
                                    // and hides the footer unless the list is empty and shows its
                                    // tip; enabled itself is left for saveJson to clear.
                                    setLoadMoreEnabled(true);
                                    if ((footView != null) && (recyclerView != null) && (getDataCount() > 0)) {
                                        footView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setLoadMoreEnabled(true);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // Clearing the guard lets the next bind near the end of the list retry
                            // the same offset.
                            enabled = false;
                            Logger.error(error);
                            setLoadMoreEnabled(true);
                        }

                        @Override
                        public void saveJson(String json) {
                            // Clears the in-flight guard so that later loadMore calls can request
                            // the next page.
                            enabled = false;
                        }
                    });
                } else {
                    Logger.info("没有进入到网络请求的方法中");
                }
            }
        }
    }


    /**
     * Every card type uses the same holder class, which looks up its child views from the item
     * view's tag.
     */
    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new ChoiceRecommentListViewHolder(view);
    }


    /**
     * Single-image and story cards share one layout; a view type outside the six constants (for
     * example -1) gets no layout and null is returned.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeSingleImage:
                return UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_home_image_card_story);
            case typeStory:
                return UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_home_image_card_story);
            case typeGallery:
                return UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_home_image_card_gallery);
            case typeVideo:
                return UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_home_image_card_video);
            case typeTopic:
                return UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_home_image_card_topic);
            case typeTopicList:
                return UiUtils.inflateLayout(com.eldevel.yuntoosearch.R.layout.item_home_image_card_topic_list);
        }
        return null;
    }


    /**
     * Passes item_type through when it matches one of the six constants and returns -1 otherwise;
     * a null list also yields -1.
     */
    @Override
    protected int getDataItemType(int position) {
        if (dataList != null) {
            switch (dataList.get(position).item_type) {
                case typeSingleImage:
                    return typeSingleImage;
                case typeStory:
                    return typeStory;
                case typeGallery:
                    return typeGallery;
                case typeVideo:
                    return typeVideo;
                case typeTopic:
                    return typeTopic;
                case typeTopicList:
                    return typeTopicList;
            }
        }
        return -1;
    }

    /**
     * Runs when a card scrolls out of the window: it performs the base detach, resets a video card
     * only if it is currently playing, and clears the top padding left by a slide-in animation.
     */
    public void releaseHolder(ViewHolder holder) {

        super.onViewDetachedFromWindow(holder);

        //可视窗口外,释放播放器
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder choiceHolder = (ChoiceRecommentListViewHolder) holder;
            // The tag is unboxed as the Integer view type, the same value the holder constructor
            // uses to decide which views it found.
            if ((Integer) holder.itemView.getTag() == typeVideo && choiceHolder.videoView != null && choiceHolder.videoView.isPlay()) {
                choiceHolder.videoView.resetView();
            }
        }
        // Clearing the padding ensures that a recycled view whose animation stopped partway does
        // not keep part of the 100dp offset.
        holder.itemView.setPadding(0, 0, 0, 0);
    }


    /**
     * Fills a card from dataList at the given position according to its view type, and attaches
     * the card click, tag and author handlers. When binding comes within five items of the end, it
     * also starts loading the next page. Each case is wrapped in its own try block (except the
     * topic list), so a bad entry leaves that card partly filled rather than breaking the bind.
     */
    @Override
    protected boolean bindItem(final ViewHolder viewHolder, int position, int viewType) {

        final ChoiceRecommentListViewHolder holder = (ChoiceRecommentListViewHolder) viewHolder;

        // A newly reached position starts with a transparent background and 100dp of top padding,
        // which a 1000 ms ValueAnimator shrinks to 0 so that the card slides up into place.
        if (position > lastBoundPosition) {
            viewHolder.itemView.setBackgroundColor(0);
            viewHolder.itemView.setPadding(0, UiUtils.getDimenPixels(R.dimen.base100dp), 0, 0);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.getDimenPixels(R.dimen.base100dp), 0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    viewHolder.itemView.setPadding(0, value, 0, 0);
                }
            });
            valueAnimator.start();

        }
        // The marker keeps the highest bound position, so rows shown before do not animate again
        // after scrolling back up. It starts at 1, so positions 0 and 1 never animate.
        if (position > lastBoundPosition) lastBoundPosition = position;

        // The entity is final because the click listeners created below capture it.
        final HomeListBeanV2.DataEntity entity = dataList.get(position);

        if (holder.storyTagText != null) {
            holder.storyTagText.setText("");
            holder.storyTagText.setOnClickListener(null);
        }

        switch (viewType) {
            case typeSingleImage:
                 /*图片*/
                try {

                    // Both image views first get gallery_cover_ave through UserManager.loadImage,
                    // then the cover is loaded again below from item_cover_url.
                    UserManager.setAverageColor(entity.gallery_cover_ave, holder.gifImage);
                    UserManager.setAverageColor(entity.gallery_cover_ave, holder.coverImage);

                    if (holder.coverImage != null) {
                        // A cover URL containing ".gif" makes the overlay visible and passes
                        // gif_image to the four-argument display call; any other URL hides the
                        // overlay.
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            holder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.display(entity.item_cover_url, holder.coverImage, entity.gif_image, holder.gifImage);
                        } else {
                            holder.gifImage.setVisibility(View.GONE);
                            ImageLoader.display(entity.item_cover_url, holder.coverImage);
                        }
                    }

                    // Empty titles are hidden and their text is cleared, so a recycled holder does
                    // not show the previous story's title.
                    if (TextUtils.isEmpty(entity.story_title)) {
                        holder.titleText.setVisibility(View.GONE);
                        holder.titleText.setText(UiUtils.formatText(""));
                    } else {
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(UiUtils.formatText(StringUtils.sanitize(entity.story_title)));
                    }

                    if (TextUtils.isEmpty(entity.description)) {
                        holder.descriptionText.setVisibility(View.GONE);
                        holder.descriptionText.setText(UiUtils.formatText(""));
                    } else {
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(UiUtils.formatText(StringUtils.sanitize(entity.description)));
                    }

                    if (holder.avatarImage != null) {
                        ImageLoader.display(entity.user_avatar, holder.avatarImage);
                    }

                    //隐藏合集名称
                    holder.galleryNameText.setVisibility(View.GONE);

                    if (holder.timeText != null) {
                        // The creation time goes through UserManager.formatTime before being
                        // shown.
                        holder.timeText.setText(UiUtils.formatText(UserManager.formatTime(entity.story_create_time)));
                    }

                    if (holder.storyTagText != null) {
                        // Only the first comma-separated tag is shown and searched; "travel,food"
                        // displays "#travel", and a tap opens SearchActivity with key "travel".
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            holder.storyTagText.setText(UiUtils.formatText("#" + entity.story_tag.split(",")[0]));
                            holder.storyTagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map params = new HashMap();
                                    params.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, params);
                                }
                            });
                        }
                    }


                    // Tapping the author area opens the author's home page with the id, nickname
                    // and avatar, each passed through UserManager.toParam.
                    holder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map params = new HashMap();
                                params.put("id", UserManager.toParam(entity.user_id));
                                params.put("name", UserManager.toParam(entity.user_nickname));
                                params.put("cover", UserManager.toParam(entity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Story cards use the same layout and the same binding steps as single-image cards.
            case typeStory:
                 /*故事界面*/
                try {
                    UserManager.setAverageColor(entity.gallery_cover_ave, holder.gifImage);
                    UserManager.setAverageColor(entity.gallery_cover_ave, holder.coverImage);

                    if (holder.coverImage != null) {
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            holder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.display(entity.item_cover_url, holder.coverImage, entity.gif_image, holder.gifImage);
                        } else {
                            holder.gifImage.setVisibility(View.GONE);
                            ImageLoader.display(entity.item_cover_url, holder.coverImage);
                        }
                    }

                    if (TextUtils.isEmpty(entity.story_title)) {
                        holder.titleText.setVisibility(View.GONE);
                        holder.titleText.setText(UiUtils.formatText(""));
                    } else {
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(UiUtils.formatText(StringUtils.sanitize(entity.story_title)));
                    }

                    if (TextUtils.isEmpty(entity.description)) {
                        holder.descriptionText.setVisibility(View.GONE);
                        holder.descriptionText.setText(UiUtils.formatText(""));
                    } else {
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(UiUtils.formatText(StringUtils.sanitize(entity.description)));
                    }

                    if (holder.avatarImage != null) {
                        ImageLoader.display(entity.user_avatar, holder.avatarImage);
                    }

                    //隐藏合集名称
                    holder.galleryNameText.setVisibility(View.GONE);

                    if (holder.timeText != null) {
                        holder.timeText.setText(UiUtils.formatText(UserManager.formatTime(entity.story_create_time)));
                    }

                    if (holder.storyTagText != null) {
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            holder.storyTagText.setText(UiUtils.formatText("#" + entity.story_tag.split(",")[0]));
                            holder.storyTagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map params = new HashMap();
                                    params.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, params);
                                }
                            });
                        }
                    }

                    holder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map params = new HashMap();
                                params.put("id", UserManager.toParam(entity.user_id));
                                params.put("name", UserManager.toParam(entity.user_nickname));
                                params.put("cover", UserManager.toParam(entity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case typeGallery:
                /*合集*/
                try {
                    // Gallery cards have no cover or avatar; the image list goes to the
                    // ItemGallery view when the layout provides one.
                    imageList = entity.story_image_list;
                    if (holder.galleryView != null)
                    {
                        holder.galleryView.setData(entity.story_image_list);
                    }

                    if (TextUtils.isEmpty(entity.story_title)) {
                        holder.titleText.setVisibility(View.GONE);
                        holder.titleText.setText(UiUtils.formatText(""));
                    } else {
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(UiUtils.formatText(StringUtils.sanitize(entity.story_title)));
                    }

                    if (TextUtils.isEmpty(entity.description)) {
                        holder.descriptionText.setVisibility(View.GONE);
                        holder.descriptionText.setText(UiUtils.formatText(""));

                    } else {
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(UiUtils.formatText(StringUtils.sanitize(entity.description)));

                    }

                    //隐藏合集名称
                    holder.galleryNameText.setVisibility(View.GONE);

                    if (holder.timeText != null) {
                        holder.timeText.setText(UiUtils.formatText(UserManager.formatTime(entity.story_create_time)));
                    }

                    if (holder.storyTagText != null) {
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            holder.storyTagText.setText(UiUtils.formatText("#" + entity.story_tag.split(",")[0]));
                            holder.storyTagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map params = new HashMap();
                                    params.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, params);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case typeVideo:
                 /* 视频 */
                try {
                    // Video cards receive the video URL together with item_cover_url, which
                    // ItemVideoView uses as its cover.
                    if (holder.videoView != null) {
                        String url = entity.video_url;
                        // A missing video URL is replaced with an empty string before it is passed
                        // to the player view.
                        if (TextUtils.isEmpty(url))
                            url = "";

                        holder.videoView.setVideoUrl(url, entity.item_cover_url);
                        // Total seconds are shown as minutes’seconds”; 125 gives 2’5”, 45 gives
                        // 0’45”, and zero or less clears the tag.
                        if (entity.video_total_time > 0) {
                            String strTime;
                            if (entity.video_total_time >= 60) {
                                strTime = (entity.video_total_time / 60) + "’" + (entity.video_total_time % 60) + "”";
                            } else {
                                strTime = "0’" + (entity.video_total_time % 60) + "”";
                            }
                            holder.videoView.setTimeTag(strTime);
                        } else {
                            holder.videoView.setTimeTag("");
                        }
                    }

                    // The cover view is fetched from videoView outside the null check above, so a
                    // missing video view ends this case in the catch block.
                    UserManager.setAverageColor(entity.gallery_cover_ave, holder.videoView.getCover());


                    if (TextUtils.isEmpty(entity.story_title)) {
                        holder.titleText.setVisibility(View.GONE);
                        holder.titleText.setText(UiUtils.formatText(""));
                    } else {
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(UiUtils.formatText(StringUtils.sanitize(entity.story_title)));
                    }

                    //隐藏合集名称
                    holder.galleryNameText.setVisibility(View.GONE);

                    if (holder.avatarImage != null) {
                        ImageLoader.display(entity.user_avatar, holder.avatarImage);
                    }

                    if (holder.timeText != null) {
                        holder.timeText .setText(UiUtils.formatText(UserManager.formatTime(entity.story_create_time)));
                    }

                    if (holder.storyTagText != null) {
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            holder.storyTagText.setText(UiUtils.formatText("#" + entity.story_tag.split(",")[0]));
                            holder.storyTagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map params = new HashMap();
                                    params.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, params);
                                }
                            });
                        }
                    }

                    holder.galleryNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map params = new HashMap();
                                params.put("id", UserManager.toParam(entity.user_id));
                                params.put("name", UserManager.toParam(entity.user_nickname));
                                params.put("cover", UserManager.toParam(entity.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    if (TextUtils.isEmpty(entity.description)) {
                        holder.descriptionText.setVisibility(View.GONE);
                        holder.descriptionText.setText(UiUtils.formatText(""));
                    } else {
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(UiUtils.formatText(StringUtils.sanitize(entity.description)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case typeTopic:
                try {
                    // Topic cards show only the cover and the sanitized item_title; the tap
                    // handler is attached after the switch.
                    ImageLoader.display(entity.item_cover_url, holder.topicImage);
                    holder.topicTitleText.setText(UiUtils.formatText(StringUtils.sanitize(entity.item_title)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case typeTopicList:
                // Each entry of subject_items becomes its own inflated row inside topicContainer,
                // with its own click handler opening that subject.
                final List<HomeListBeanV2.DataEntity> subject_items = entity.subject_items;
                // The container is emptied first because holders are recycled; without this, rows
                // from earlier binds would pile up.
                holder.topicContainer.removeAllViews();
                for (int i = 0; i < subject_items.size(); i++) {
                    View view = View.inflate(UiUtils.getContext(), com.eldevel.yuntoosearch.R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView topicInfoImage = (SimpleDraweeView) view.findViewById(com.eldevel.yuntoosearch.R.id.topicItem_image);
                    YT_TextView titleText = (YT_TextView) view.findViewById(com.eldevel.yuntoosearch.R.id.topicItem_info_title);
                    YT_TextView infoText1 = (YT_TextView) view.findViewById(com.eldevel.yuntoosearch.R.id.topicItem_info_1);
                    YT_TextView infoText2 = (YT_TextView) view.findViewById(com.eldevel.yuntoosearch.R.id.topicItem_info_2);
                    YT_TextView timeText = (YT_TextView) view.findViewById(com.eldevel.yuntoosearch.R.id.item_time);

                    ImageLoader.display(subject_items.get(i).item_cover_url, topicInfoImage);

                    titleText.setText(UiUtils.formatText(StringUtils.sanitize(subject_items.get(i).item_title)));
                    timeText .setText(UiUtils.formatText(UserManager.formatTime(subject_items.get(i).update_time)));
                    if (TextUtils.isEmpty(subject_items.get(i).item_description)) {
                        infoText1.setVisibility(View.GONE);
                        infoText2.setVisibility(View.GONE);
                    } else {
                        infoText1.setVisibility(View.VISIBLE);
                        String strStoryTittle = StringUtils.sanitize(subject_items.get(i).item_description);
                        // The description is shortened by TextMeasure.ellipsize to the cover's
                        // layout width minus 45dp, and the sanitized result goes into the second
                        // info line, which is hidden when the result is empty.
                        String clipText = TextMeasure.ellipsize(infoText1, strStoryTittle, topicInfoImage.getLayoutParams().width - UiUtils.getDimenPixels(com.eldevel.yuntoosearch.R.dimen.base45dp));
                        String info2 = StringUtils.sanitize(clipText);
                        if (TextUtils.isEmpty(info2)) {
                            infoText2.setVisibility(View.GONE);
                        } else {
                            infoText2.setVisibility(View.VISIBLE);
                            infoText2.setText(UiUtils.formatText(info2));
                        }
                    }
                    // The loop index is copied into a final local so that the row's click listener
                    // opens the subject at its own index.
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserManager.openSubject(subject_items.get(finalI).subject_url,
                                    subject_items.get(finalI).item_title,
                                    subject_items.get(finalI).item_cover_url,
                                    subject_items.get(finalI).item_id + "");
                        }
                    });
                    holder.topicContainer.addView(view);

                }
                break;
        }

        // Topic cards open their subject from the whole card; topic-list cards get no card-level
        // handler because each of their rows has one.
        if (viewType == typeTopic) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.openSubject(entity.subject_url, entity.item_title, entity.item_cover_url, entity.item_id + "");
                }
            });
        } else if (viewType != typeTopicList) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the entity from bind time, so the tap acts on the data
                    // that was bound and not on the item currently at that position.
                    if (entity == null) return;
                    // A non-empty activity_url opens WebViewActivity with the URL carried as the
                    // intent action; otherwise the story detail screen opens.
                    if (entity.activity_url != null && !TextUtils.isEmpty(entity.activity_url)) {
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(entity.activity_url);
                        intent.putExtra("isstory", true);
                        intent.putExtra("title", entity.story_title);
                        // The web view is started through UiUtils.getContext() instead of an
                        // Activity reference, so the new-task flag is added.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UiUtils.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("storyId", entity.story_id + "");
                        intent.putExtra("storyTitle", entity.story_title + "");
                        intent.putExtra("userNickname", entity.user_nickname + "");

                        intent.putExtra("isStoryList", true);

                        // Joins the story_id of every item except topic cards into one string with
                        // a trailing comma, such as "11,12,", so that the detail screen can page
                        // through the same feed; topic-list items are included.
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).item_type != typeTopic) {
                                strBuilder.append(dataList.get(i).story_id + ",");
                            }
                        }
                        intent.putExtra("storyIdList", strBuilder.toString());
                        // The page size and channel are passed along with the id list, so the
                        // detail screen has the same values this adapter uses for paging.
                        intent.putExtra("limit", limit);
                        intent.putExtra("style", style);
                        UiUtils.startActivity(DetailActivity_revise.class, intent);
                    }
                }
            });
        }

        // With 20 items loaded, binding position 15 or later calls loadMore; while the list holds
        // only start (10) items or fewer, binding never triggers it.
        if ((dataList.size() > start) && (position >= (dataList.size() - 5))) {
            loadMore();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // A null list, which a refresh can leave, counts as zero items.
        return null == dataList ? 0 : dataList.size();
    }


    /**
     * Shows the loading state, clears the in-flight guard and reruns the first-page request, which
     * replaces the whole list when it succeeds.
     */
    @Override
    public void onRetry() {
        showLoading();

        enabled = false;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);

        loadFirstPage();
    }


    /**
     * Looks up only the child views that its card type's layout contains; the fields for other
     * types stay null, which is why bindItem checks several of them before use.
     */
    public class ChoiceRecommentListViewHolder extends ViewHolder {

        /**
         * Author avatar, tag label and author area; they are set for single-image, story and video
         * cards, and the gallery card also sets the tag label.
         */
        public SimpleDraweeView avatarImage;
        public TextView storyTagText;
        public View galleryNameLayout;


        public TextView titleText;
        public TextView descriptionText;
        public SimpleDraweeView coverImage;
        public SimpleDraweeView gifImage;
        public TextView galleryNameText;
        public TextView timeText;


        /**
         * Gallery strip and video player; each is set only in the holder of its own card type.
         */
        public ItemGallery galleryView;
        public ItemVideoView videoView;

        /**
         * Topic cover and title, plus the row container used by topic-list cards.
         */
        private SimpleDraweeView topicImage;
        private TextView topicTitleText;
        private LinearLayout topicContainer;


        /**
         * Expects the item view's tag to already hold the Integer view type; the tag decides which
         * set of views is looked up.
         */
        public ChoiceRecommentListViewHolder(View itemView) {
            super(itemView);

            // Resets the white background that bindItem clears for cards entering with the
            // slide-in animation.
            itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));

            switch ((Integer) itemView.getTag()) {
                case typeSingleImage:
                    coverImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_iv_gif1);
                    descriptionText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_title);
                    avatarImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.item_time);
                    galleryNameText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryNameLayout);

                    break;
                case typeStory:
                    coverImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_iv_gif1);
                    descriptionText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_title);
                    avatarImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.item_time);
                    galleryNameText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryNameLayout);
                    break;
                case typeGallery:
                    galleryView = (ItemGallery) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_itemGallery);
                    descriptionText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_tv);
                    titleText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_title);
                    timeText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.item_time);
                    timeText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.item_time);
                    galleryNameText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryName);
                    storyTagText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemStoryTag);

                    break;
                case typeVideo:
                    videoView = (ItemVideoView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_itemVideoView);
                    // The listener is registered once per video holder and updates the
                    // adapter-wide playingVideoView, so starting one card stops whichever card
                    // played before.
                    videoView.setOnPlayListener(new OnPlayListener() {
                        @Override
                        public void onPlay(ItemVideoView videoView) {
                            // Only one video plays at a time: reset the previous one
                            if (playingVideoView != null) {
                                playingVideoView.resetView();
                            }
                            playingVideoView = videoView;
                        }
                    });
                    titleText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_title);
                    descriptionText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.home_rl_item_tv);

                    galleryNameText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryName);

                    avatarImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.item_time);

                    storyTagText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemStoryTag);
                    galleryNameLayout = itemView.findViewById(com.eldevel.yuntoosearch.R.id.homeItemGalleryNameLayout);
                    break;
                case typeTopic:
                    topicImage = (SimpleDraweeView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.topicItem_image);
                    topicTitleText = (TextView) itemView.findViewById(com.eldevel.yuntoosearch.R.id.topicItem_info_title);
                    break;
                // Topic-list cards keep only the container; their rows are inflated again on every
                // bind.
                case typeTopicList:
                    topicContainer = (LinearLayout) itemView.findViewById(com.eldevel.yuntoosearch.R.id.ll_topic);
                    break;
            }
        }
    }
}
