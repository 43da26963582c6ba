/*
 * Feeds a RecyclerView with story cards for one channel, pages them in from the server, and sends
 * taps to web, detail, search, author and topic screens. A refresh through onRetry and loadFirstPage
 * replaces listData with the first page and moves offset up to start. loadMore then appends pages
 * of limit items, and bindItem calls it again when binding gets near the end of the list.
 * getDataItemType turns each entry's item_type into a view type, createItemView inflates the
 * matching layout, the holder finds its widgets by the view's tag, and bindItem fills them. The
 * paging counters, the base class's enabled flag and currentVideoView are shared by all of these
 * calls and by every holder.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.StringListHolder;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.base.OnPlayListener;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.ItemGallery;
import com.eldevel.yuntoosearch.view.ItemVideoView;
import com.eldevel.yuntoosearch.view.YT_TextView;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the hooks of BaseRecyclerViewAdapter: loadMore, wrapViewHolder, createItemView,
 * getDataItemType, bindItem, getDataCount and onRetry. It also uses the base class's footView,
 * recyclerView, enabled and loadMoreEnabled members and its showNoMore and showLoading helpers.
 */
public class ChoiceStoryListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Both this and GOLBAL_URL_REFRESH hold the same path segment. The two URL builders tell the
     * page and refresh endpoints apart only by the suffix they add after the channel type.
     */
    private static final String GOLBAL_URL = "v2/home/channel/";
    private static final String GOLBAL_URL_REFRESH = "v2/home/channel/";
    /**
     * Assigned from outside and may be null, so every use is null-checked. Its spinner is started
     * when a refresh begins, and stopped only in the refresh request's onError and saveJson
     * callbacks.
     */
    public RefreshLayout2 refreshLayout;
    /**
     * Used in three ways: as the channel segment of both request URLs, to choose the preference
     * key for cached JSON, and as the "style" extra passed to the detail screen.
     */
    private String channelType;
    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;
    /**
     * The one video view recorded as playing. A holder's onPlay callback resets the view stored
     * here before replacing it, so starting a new video stops the previous one.
     */
    private ItemVideoView currentVideoView;
    /**
     * Index of the next page to fetch. It stays at 0 until a refresh succeeds, which sets it to
     * start. Each successful page load then raises it by limit, so with limit 10 it goes 10, 20,
     * 30 and so on.
     */
    private int offset = 0;
    private int limit = 10;
    /**
     * Size of the first chunk that a refresh asks for. It also marks the point loadMore checks:
     * while offset is below start, no refresh has succeeded yet and paging is blocked.
     */
    private int start = limit;
    /**
     * These view-type values are the same numbers as the server's item_type codes. There is no
     * type 5, so an item with item_type 5 gets view type -1, like any other unknown code.
     */
    private final int typeSingleStory = 1;
    private final int typeDoubleStory = 2;
    private final int typeGallery = 3;
    private final int typeVideo = 4;
    private final int typeTopic = 6;
    private final int typeTopicList = 7;
    /**
     * Replaced as a whole by a refresh and appended to by loadMore. It may become null if a
     * refresh response carries no data, and getDataCount and loadMore both allow for that.
     */
    public List<HomeListBeanV2.DataEntity> listData;
    /**
     * When true, loadMore gathers the story ids of each newly appended page and hands them to
     * EventBus in a StringListHolder with -1.
     */
    private boolean postNewItems;
    /**
     * Position limit for the slide-in animation in bindItem. It starts at 1 and is only ever set
     * to positions above 1, so positions 0 and 1 never animate.
     */
    private int maxAnimatedPosition;

    {
        listData = new ArrayList<>();
        postNewItems = false;
        maxAnimatedPosition = 1;
    }

    /**
     * For channelType "1" this gives ApiConfig.BASE_URL followed by "v2/home/channel/1/refresh/".
     */
    private String buildRefreshUrl(String refreshType) {
        String baseUrl = ApiConfig.BASE_URL + GOLBAL_URL_REFRESH + refreshType + "/refresh/";
        return baseUrl;
    }

    /**
     * For channelType "1" this gives ApiConfig.BASE_URL followed by "v2/home/channel/1/". loadMore
     * uses this URL for every page after the first.
     */
    private String buildChannelUrl(String channelType) {
        String baseUrl = ApiConfig.BASE_URL + GOLBAL_URL + channelType + "/";
        return baseUrl;
    }

    /**
     * Reloads the list from the first item. It shows the refresh spinner and hides the footer,
     * then requests the refresh endpoint. On success it replaces listData, resets offset and
     * chains into loadMore. On failure it shows the footer with a retry or no-data tip. It is
     * synchronized on the adapter, so two calls cannot run their request setup at the same time.
     */
    private synchronized void loadFirstPage() {
        // 修改 刷新头部正在刷新动画
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.log("接口：" + buildRefreshUrl(channelType));
        // Passes "0" and start in the argument positions that loadMore fills with offset and
        // limit. With start at 10, this asks for the first 10 items.
        HttpClient.request(buildRefreshUrl(channelType),
                ChoiceStoryListAdapter.class, RequestParams.of("0", start + ""), new HomeListBeanV2Parser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            HomeListBeanV2 bean = (HomeListBeanV2) result;
                            if (1 == bean.success) {
                                // Overwrites the whole list rather than appending to it, so any
                                // pages loaded earlier are dropped. If the response data is null,
                                // listData becomes null and getDataCount reports 0.
                                listData = bean.data;
                                if (listData != null) {
                                    // Setting offset to start is what unlocks loadMore. With start
                                    // 10, offset becomes 10, and loadMore's offset < start check
                                    // now passes.
                                    offset = start;

                                    if (listData.size() != 0) {
                                        notifyDataSetChanged();
                                        // Fetches the next page right away. bindItem only starts a
                                        // page load once listData.size() is greater than start,
                                        // and a first page of exactly start items would never meet
                                        // that test.
                                        loadMore();
                                    } else {
                                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                    }
                                } else {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            } else {
                                // A response whose success code is not 1 is handled like an empty
                                // list: the footer is shown with the no-data tip.
                                if (footView != null) {
                                    footView.setVisibility(View.VISIBLE);
                                }
                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (footView != null) {
                                footView.setVisibility(View.VISIBLE);
                            }
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    }

                    // Network failure: stops the spinner, logs the error and shows the footer with
                    // the reloadTip text instead of the no-data text.
                    @Override
                    public void onError(String ex) {
                        // 设置 刷新头部停止刷新动画
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        Logger.error(ex);
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        showNoMore(UiUtils.getString(R.string.reloadTip));
                    }

                    // Stops the refresh spinner. The raw JSON is stored only for channel types "1"
                    // and "3", each under its own preference key; other channels are not cached.
                    // commit() writes the value before returning.
                    @Override
                    public void saveJson(String json) {
                        // 设置 刷新头部停止刷新动画
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                            footView.setVisibility(View.VISIBLE);
                        }
                        if ("1".equals(channelType)) {
                            UserManager.getPreferences().edit().putString("CACHE_HOME_LIST", json).commit();
                        } else if ("3".equals(channelType)) {
                            UserManager.getPreferences().edit().putString("CACHE_VIEDO_LIST", json).commit();
                        }
                    }
                });

    }

    @Override
    protected void loadMore() {
        Logger.log("当前进入了loadMore方法");
        Logger.log("当前LoadMore  offset" + offset + "  start" + start + "  limit" + limit + " isLoadMore" + enabled);
        // Before any refresh has succeeded, offset (0) is below start (10), so this returns and no
        // page request is made.
        if (offset < start) {
            return;
        }
        // A refresh that returned null data leaves listData null. Appending would fail, so
        // load-more is re-enabled and no request is made.
        if (listData == null) {
            Logger.log("当前listData为空");
            setLoadMoreEnabled(true);
            return;
        }
        // The base class's enabled flag works here as "a page request is already running". This
        // check stops a second request from starting while one is in progress.
        if (enabled) {
            Logger.log("没有进入到网络请求的方法中");
            return;
        }
        // Set before the request is sent, so calls from bindItem during fast scrolling return at
        // the check above.
        enabled = true;
        loadMoreEnabled = false;
        Logger.log("进入了网络请求的方法中");

        if (footView != null && recyclerView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        // Requests offset and limit as strings. For example, with offset 10 and limit 10 this asks
        // for items 10 to 19.
        HttpClient.request(buildChannelUrl(channelType), ChoiceStoryListAdapter.class, RequestParams.of(offset + "", limit + ""), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    HomeListBeanV2 bean = (HomeListBeanV2) result;
                    if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
                        listData.addAll(bean.data);
                        Logger.log("当前执行了添加数据的方法");
                        Logger.log("当前添加后的集合大小" + listData.size());
                        // Gathers the ids of the items appended from index offset onward. offset
                        // is raised only after this loop, so with offset 10 and 10 items appended,
                        // the ids of positions 10 to 19 are collected.
                        if (postNewItems) {
                            List<String> newStoryIds = new ArrayList<String>();

                            for (int i = offset; i < listData.size(); i++) {
                                newStoryIds.add(listData.get(i).story_id + "");
                            }
                            EventBus.getDefault().post(new StringListHolder(newStoryIds, -1));
                        }
                        // Advances by limit, not by the number of items actually returned, so the
                        // next request starts at offset + limit either way.
                        offset += limit;
                        notifyItemRangeInserted(listData.size() - bean.data.size() + 1, bean.data.size());
                    } else {
                        // A failed or empty page hides the footer (an empty list keeps its tip)
                        // and re-enables load-more.
                        // enabled is left as set, so only the onError or saveJson callback can
                        // clear it.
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
                // Clears the running-request flag so a later scroll near the end can try the same
                // offset again.
                enabled = false;
                Logger.error(ex);
                setLoadMoreEnabled(true);
            }

            @Override
            public void saveJson(String json) {
                // In this request's callbacks, enabled is cleared only here and in onError, never
                // in onSuccess. A new page can start only after one of these two has run.
                enabled = false;
            }
        });
    }

    /**
     * Every view type uses the same holder class. The holder decides which widgets to look up by
     * reading the item view's tag.
     */
    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new ChoiceRecommentListViewHolder(view);
    }

    /**
     * Both story types use the same card layout. A view type that matches no case, such as -1 from
     * getDataItemType, returns null.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case typeSingleStory:
                view = UiUtils.inflate(R.layout.item_home_image_card_story);
                break;
            case typeDoubleStory:
                view = UiUtils.inflate(R.layout.item_home_image_card_story);
                break;
            case typeGallery:
                view = UiUtils.inflate(R.layout.item_home_image_card_gallery);
                break;
            case typeVideo:
                view = UiUtils.inflate(R.layout.item_home_image_card_video);
                break;
            case typeTopic:
                view = UiUtils.inflate(R.layout.item_home_image_card_topic);
                break;
            case typeTopicList:
                view = UiUtils.inflate(R.layout.item_home_image_card_topic_list);
                break;
        }
        return view;
    }

    /**
     * Maps the entry's item_type to the view-type constant with the same value. Unknown codes map
     * to -1. If listData is null the switch gets -1, but listData.get is skipped.
     */
    @Override
    protected int getDataItemType(int position) {
        switch (listData != null ? listData.get(position).item_type : -1) {
            case 1:
                return typeSingleStory;
            case 2:
                return typeDoubleStory;
            case 3:
                return typeGallery;
            case 4:
                return typeVideo;
            case 6:
                return typeTopic;
            case 7:
                return typeTopicList;
            default:
                return -1;
        }
    }

    private int lastBoundPosition = -1;

    /**
     * Binds one card. It may run a slide-in animation, fills the widgets for the item type, sets
     * the tap target, and starts the next page load when close to the end of the list. Every case
     * except the topic list is wrapped in try/catch, so a bad field leaves that card partly filled
     * instead of throwing.
     */
    @Override
    protected boolean bindItem(final ViewHolder holder, final int position, int itemType) {
        final ChoiceRecommentListViewHolder itemHolder = (ChoiceRecommentListViewHolder) holder;
        // The card slides in: its background becomes transparent, and its top padding animates
        // from base100dp down to 0 over 1000 ms. onViewDetachedFromWindow resets the padding to 0,
        // so a recycled view does not keep a partial offset.
        if (position > maxAnimatedPosition) {
            holder.itemView.setBackgroundColor(0);
            holder.itemView.setPadding(0, UiUtils.getDimension(R.dimen.base100dp), 0, 0);
            ValueAnimator animator = ValueAnimator.ofInt(UiUtils.getDimension(R.dimen.base100dp), 0).setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, padding, 0, 0);
                }
            });
            animator.start();
        }

        // Stores the largest bound position, so cards shown before do not animate again after
        // scrolling back up.
        if (position > maxAnimatedPosition) maxAnimatedPosition = position;
        final HomeListBeanV2.DataEntity entity = listData.get(position);
        if (itemHolder.tagView != null) {
            itemHolder.tagView.setText("");
            itemHolder.tagView.setOnClickListener(null);
        }
        // 绑定数据
        switch (itemType) {
            // Single story card: average-colour placeholders, a cover or GIF, title, description,
            // avatar, channel name, time and first tag. The author area opens the author's home
            // screen.
            case typeSingleStory:
                try {
                    UserManager
                            .setAverageColor(entity.gallery_cover_ave, itemHolder.gifImage);
                    UserManager
                            .setAverageColor(entity.gallery_cover_ave, itemHolder.coverImage);
                    if (itemHolder.coverImage != null) {
                        // A cover URL containing ".gif" shows the GIF overlay view and loads
                        // through loadGif with gif_image. Any other URL, including an empty one,
                        // hides the overlay and loads a still image.
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            itemHolder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.loadGif(
                                    entity.item_cover_url, itemHolder.coverImage, entity.gif_image, itemHolder.gifImage
                            );
                        } else {
                            itemHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.load(
                                    entity.item_cover_url, itemHolder.coverImage
                            );

                        }
                    }
                    // An empty title hides the title view and also clears its text, so a recycled
                    // view does not show the previous card's title.
                    if (TextUtils.isEmpty(entity.story_title)) {
                        itemHolder.titleView.setVisibility(View.GONE);
                        itemHolder.titleView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.titleView.setVisibility(View.VISIBLE);
                        itemHolder.titleView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.story_title))
                        );

                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        itemHolder.descriptionView.setVisibility(View.GONE);
                        itemHolder.descriptionView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.descriptionView.setVisibility(View.VISIBLE);
                        itemHolder.descriptionView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.description))
                        );

                    }
                    if (itemHolder.avatarView != null) {
                        ImageLoader.load(entity.user_avatar, itemHolder.avatarView
                        );
                    }
                    // When no channel name is given, the fixed label "精选" is shown instead.
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        itemHolder.channelNameView.setText(UiUtils.formatText(
                                UiUtils.formatText(StringUtils.clean(entity.channel_name)))
                        );

                    } else {
                        itemHolder.channelNameView.setText(UiUtils.formatText(UiUtils.formatText("精选")));

                    }
                    if (itemHolder.timeView != null) {
                        itemHolder.timeView.setText(
                                UiUtils.formatText(UiUtils.formatText(UserManager.formatTime(entity.story_create_time)))
                        );

                    }

                    if (itemHolder.tagView != null) {
                        // Shows only the first comma-separated tag. For "travel,food" the label is
                        // "#travel", and a tap opens SearchActivity with key "travel".
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            itemHolder.tagView.setText(UiUtils.formatText(
                                            UiUtils.formatText("#" + entity.story_tag.split(",")[0]))
                            );

                            itemHolder.tagView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put(
                                                    "key", entity.story_tag.split(",")[0]
                                            );
                                            UiUtils.startActivityWithParams(SearchActivity.class, params);
                                        }
                                    }
                            );
                        }
                    }
                    // Builds id, name and cover params from the entity when tapped. Any exception
                    // while building them, including from Integer.valueOf, is caught and printed,
                    // and the tap then opens nothing.
                    itemHolder.authorLayout
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("id", UserManager.toSafeString(Integer.valueOf(entity.user_id)));
                                                params.put("name", UserManager.toSafeString(entity.user_nickname));
                                                params.put("cover", UserManager.toSafeString(entity.user_avatar));
                                                UiUtils.startActivityWithParams(AccountHomeActivity_reverse.class, params);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Double story cards use the same layout and binding steps as single stories. The one
            // difference is that channel name and time text go through formatText once instead of
            // twice.
            case typeDoubleStory:
                try {
                    UserManager
                            .setAverageColor(entity.gallery_cover_ave, itemHolder.gifImage);
                    UserManager
                            .setAverageColor(entity.gallery_cover_ave, itemHolder.coverImage);
                    if (itemHolder.coverImage != null) {
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            itemHolder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.loadGif(
                                    entity.item_cover_url, itemHolder.coverImage, entity.gif_image, itemHolder.gifImage
                            );
                        } else {
                            itemHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.load(
                                    entity.item_cover_url, itemHolder.coverImage
                            );

                        }
                    }
                    if (TextUtils.isEmpty(entity.story_title)) {
                        itemHolder.titleView.setVisibility(View.GONE);
                        itemHolder.titleView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.titleView.setVisibility(View.VISIBLE);
                        itemHolder.titleView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.story_title))
                        );

                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        itemHolder.descriptionView.setVisibility(View.GONE);
                        itemHolder.descriptionView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.descriptionView.setVisibility(View.VISIBLE);
                        itemHolder.descriptionView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.description))
                        );

                    }
                    if (itemHolder.avatarView != null) {
                        ImageLoader.load(entity.user_avatar, itemHolder.avatarView
                        );
                    }
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        itemHolder.channelNameView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.channel_name))
                        );

                    } else {
                        itemHolder.channelNameView.setText(UiUtils.formatText("精选"));

                    }
                    if (itemHolder.timeView != null) {
                        itemHolder.timeView.setText(
                                UiUtils.formatText(UserManager.formatTime(entity.story_create_time))
                        );

                    }
                    if (itemHolder.tagView != null) {
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            itemHolder.tagView.setText(
                                    UiUtils.formatText("#" + entity.story_tag.split(",")[0])
                            );
                            itemHolder.tagView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put(
                                                    "key", entity.story_tag.split(",")[0]
                                            );
                                            UiUtils.startActivityWithParams(SearchActivity.class, params);
                                        }
                                    }
                            );
                        }
                    }
                    itemHolder.authorLayout
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("id", UserManager.toSafeString(Integer.valueOf(entity.user_id)));
                                                params.put("name", UserManager.toSafeString(entity.user_nickname));
                                                params.put("cover", UserManager.toSafeString(entity.user_avatar));
                                                UiUtils.startActivityWithParams(AccountHomeActivity_reverse.class, params);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Gallery card: passes the story's image list to the ItemGallery view and fills the
            // title, description, channel name, time and tag. Exceptions here are caught and
            // ignored without logging.
            case typeGallery:
                try {
                    // Keeps a reference to the image list of the most recently bound gallery card
                    // in the adapter-wide field.
                    imageList = entity.story_image_list;
                    if (itemHolder.galleryView != null) {
                        itemHolder.galleryView.setData(entity.story_image_list);
                    }
                    if (TextUtils.isEmpty(entity.story_title)) {
                        itemHolder.titleView.setVisibility(View.GONE);
                        itemHolder.titleView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.titleView.setVisibility(View.VISIBLE);
                        itemHolder.titleView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.story_title))
                        );

                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        itemHolder.descriptionView.setVisibility(View.GONE);
                        itemHolder.descriptionView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.descriptionView.setVisibility(View.VISIBLE);
                        itemHolder.descriptionView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.description))
                        );

                    }
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        itemHolder.channelNameView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.channel_name))
                        );

                    } else {
                        itemHolder.channelNameView.setText(UiUtils.formatText("精选"));

                    }
                    if (itemHolder.timeView != null) {
                        itemHolder.timeView.setText(
                                UiUtils.formatText(UserManager.formatTime(entity.story_create_time))
                        );

                    }
                    if (itemHolder.tagView != null) {
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            itemHolder.tagView.setText(
                                    UiUtils.formatText("#" + entity.story_tag.split(",")[0])
                            );
                            itemHolder.tagView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put(
                                                    "key", entity.story_tag.split(",")[0]
                                            );
                                            UiUtils.startActivityWithParams(SearchActivity.class, params);
                                        }
                                    }
                            );
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case typeVideo:
                try {
                    if (itemHolder.videoView != null) {
                        String mp4Url = entity.video_url;
                        // A missing video URL is passed on as an empty string, never as null.
                        mp4Url = TextUtils.isEmpty(mp4Url) ? "" : mp4Url;

                        itemHolder.videoView.setVideoUrl(mp4Url, entity.item_cover_url);
                        // Splits video_total_time into a minutes part and a remainder part. 125
                        // gives "2’5”" and 45 gives "0’45”". The remainder is not zero-padded, so
                        // 65 gives "1’5”". A value of 0 or below clears the tag.
                        if (entity.video_total_time > 0) {
                            String timeTag = entity.video_total_time >= 60 ?
                                    entity.video_total_time / 60 + "’" + (entity.video_total_time % 60) + "”"
                                    : "0’" + (entity.video_total_time % 60) + "”";
                            itemHolder.videoView.setTimeTag(timeTag);
                        } else {
                            itemHolder.videoView.setTimeTag("");
                        }
                    }
                    // This uses videoView without the null check above it. If that view is null,
                    // the exception is caught and the rest of the card is left unbound.
                    UserManager
                            .setAverageColor(entity.gallery_cover_ave, itemHolder.videoView.getCover());
                    if (TextUtils.isEmpty(entity.story_title)) {
                        itemHolder.titleView.setVisibility(View.GONE);
                        itemHolder.titleView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.titleView.setVisibility(View.VISIBLE);
                        itemHolder.titleView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.story_title))
                        );

                    }
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        itemHolder.channelNameView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.channel_name))
                        );

                    } else {
                        itemHolder.channelNameView.setText(UiUtils.formatText("精选"));

                    }
                    if (itemHolder.avatarView != null) {
                        ImageLoader.load(entity.user_avatar, itemHolder.avatarView
                        );
                    }
                    if (itemHolder.timeView != null) {
                        itemHolder.timeView.setText(
                                UiUtils.formatText(UserManager.formatTime(entity.story_create_time))
                        );

                    }
                    if (itemHolder.tagView != null) {
                        if (entity.story_tag != null && !"".equals(entity.story_tag)) {
                            itemHolder.tagView.setText(
                                    UiUtils.formatText("#" + entity.story_tag.split(",")[0])
                            );
                            itemHolder.tagView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put(
                                                    "key", entity.story_tag.split(",")[0]
                                            );
                                            UiUtils.startActivityWithParams(SearchActivity.class, params);
                                        }
                                    }
                            );
                        }
                    }
                    itemHolder.authorLayout
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("id", UserManager.toSafeString(Integer.valueOf(entity.user_id)));
                                                params.put("name", UserManager.toSafeString(entity.user_nickname));
                                                params.put("cover", UserManager.toSafeString(entity.user_avatar));
                                                UiUtils.startActivityWithParams(AccountHomeActivity_reverse.class, params);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                    if (TextUtils.isEmpty(entity.description)) {
                        itemHolder.descriptionView.setVisibility(View.GONE);
                        itemHolder.descriptionView.setText(UiUtils.formatText(""));

                    } else {
                        itemHolder.descriptionView.setVisibility(View.VISIBLE);
                        itemHolder.descriptionView.setText(
                                UiUtils.formatText(StringUtils.clean(entity.description))
                        );

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Topic card: shows only the cover image and item_title. Taps are handled after the
            // switch by opening the subject.
            case typeTopic:
                try {
                    ImageLoader.load(entity.item_cover_url, itemHolder.topicImageView
                    );
                    itemHolder.topicTitleView.setText(
                            UiUtils.formatText(StringUtils.clean(entity.item_title))
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Topic list card: builds one row per entry in subject_items. Each row shows a cover,
            // title, update time and up to two description lines, and a tap opens that entry's
            // subject.
            case typeTopicList:
                final List<HomeListBeanV2.DataEntity> subject_items = listData.get(position).subject_items;
                // Rows are inflated again on every bind, so the old rows are removed first.
                // Without this, a recycled card would stack new rows under old ones.
                itemHolder.topicListLayout.removeAllViews();
                for (int i = 0; i < subject_items.size(); i++) {
                    View item_topic_list = View.inflate(UiUtils.getContext(), R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView iv_icon = (SimpleDraweeView) item_topic_list.findViewById(R.id.topicItem_image);
                    YT_TextView tv_title = (YT_TextView) item_topic_list.findViewById(R.id.topicItem_info_title);
                    YT_TextView tv_subtitle_1 = (YT_TextView) item_topic_list.findViewById(R.id.topicItem_info_1);
                    YT_TextView tv_subtitle_2 = (YT_TextView) item_topic_list.findViewById(R.id.topicItem_info_2);
                    YT_TextView tv_time = (YT_TextView) item_topic_list.findViewById(R.id.item_time);
                    ImageLoader.load(subject_items.get(i).item_cover_url, iv_icon
                    );
                    tv_title.setText(UiUtils.formatText(StringUtils.clean(subject_items.get(i).item_title)));
                    tv_time.setText(UiUtils.formatText(UserManager.formatTime(subject_items.get(i).update_time)));
                    if (TextUtils.isEmpty(subject_items.get(i).item_description)) {
                        tv_subtitle_1.setVisibility(View.GONE);
                        tv_subtitle_2.setVisibility(View.GONE);
                    } else {
                        tv_subtitle_1.setVisibility(View.VISIBLE);
                        // The available width is the icon's layout width minus base45dp. The
                        // string that fitFirstLine returns, after cleaning, goes to the second
                        // subtitle line, and that line is hidden when the string is empty.
                        String allDescStr = StringUtils.clean(TextMeasure.fitFirstLine(tv_subtitle_1, StringUtils.clean(subject_items.get(i).item_description), iv_icon.getLayoutParams().width - UiUtils.getDimension(R.dimen.base45dp))
                        );
                        if (TextUtils.isEmpty(allDescStr)) {
                            tv_subtitle_2.setVisibility(View.GONE);
                        } else {
                            tv_subtitle_2.setVisibility(View.VISIBLE);
                            tv_subtitle_2.setText(
                                    UiUtils.formatText(allDescStr)
                            );

                        }

                    }

                    // A final copy of the loop index, so each row's click listener opens its own
                    // entry.
                    final int index = i;
                    item_topic_list.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserManager.openSubject(subject_items.get(index).subject_url, subject_items.get(index).item_title, subject_items.get(index).item_cover_url, subject_items.get(index).item_id + "");
                                }
                            }
                    );
                    itemHolder.topicListLayout.addView(item_topic_list);

                }
                break;

        }

        // Topic cards open their subject. Topic list cards get no whole-card listener because each
        // row has its own. All other cards open either a web page or the story detail screen.
        if (itemType == typeTopic) {
            holder.itemView
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserManager.openSubject(entity.subject_url, entity.item_title, entity.item_cover_url, entity.item_id + "");
                                }
                            }
                    );
        } else if (itemType != typeTopicList) {
            // 添加点击事件
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (entity != null) {
                                // A non-empty activity_url opens WebViewActivity, with the URL
                                // carried as the intent action and the story title as the "title"
                                // extra.
                                if (entity.activity_url != null && !TextUtils.isEmpty(entity.activity_url)) {
                                    intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                                    intent.setAction(entity.activity_url);//外链地址
                                    intent.putExtra("isstory", true);
                                    intent.putExtra("title", entity.story_title);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    UiUtils.getContext().startActivity(intent);
                                } else {
                                    intent = new Intent();
                                    intent.putExtra("storyId", entity.story_id + "");
                                    intent.putExtra("storyTitle", entity.story_title + "");
                                    intent.putExtra("userNickname", entity.user_nickname + "");
                                    intent.putExtra("isStoryList", true);
                                    // Joins the story_id of every loaded item except topic items
                                    // (item_type 6), each followed by a comma. Ids 11, a topic,
                                    // then 12 give "11,12,".
                                    StringBuilder str = new StringBuilder(); //定义变长字符串
                                    for (int i = 0; i < listData.size(); i++) {
                                        if (listData.get(i).item_type != typeTopic) {
                                            str.append(listData.get(i).story_id + ",");
                                        }
                                    }
                                    intent.putExtra("storyIdList", str.toString());
                                    // Passes the page size and channelType as "style" alongside
                                    // the id list, for use by DetailActivity_revise.
                                    intent.putExtra("limit", limit);
                                    intent.putExtra("style", channelType);
                                    UiUtils.startActivityWithIntent(DetailActivity_revise.class, intent);
                                }
                            }


                        }
                    }
            );
        }

        // 进行加载更多的逻辑
        if (listData.size() > start && position >= listData.size() - 5) {
            // Only starts once more than start items are loaded and the bound position is within
            // the last five. With 20 items, binding position 15 or later calls loadMore, and
            // loadMore's own guards drop repeat calls.
            loadMore();
        }
        return false;
    }

    /**
     * Counts only data items; a null list counts as 0.
     */
    @Override
    public int getDataCount() {
        return (listData == null) ? 0 : (listData.size());
    }

    /**
     * Shows the loading state and clears a stale running-request flag, so the loadMore chained
     * after the refresh is not blocked. It then reloads from the first item.
     */
    @Override
    public void onRetry() {
        showLoading();
        enabled = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        loadFirstPage();
    }

    /**
     * Looks up only the widgets of its own view type. Fields for other types stay null, which is
     * why bindItem null-checks some of them.
     */
    public class ChoiceRecommentListViewHolder extends ViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public TextView channelNameView;
        public TextView timeView;
        public TextView tagView;
        public View authorLayout;

        public SimpleDraweeView coverImage;
        public SimpleDraweeView gifImage;
        public ItemGallery galleryView;
        public ItemVideoView videoView;
        public SimpleDraweeView avatarView;
        private SimpleDraweeView topicImageView;
        private TextView topicTitleView;
        private LinearLayout topicListLayout;

        public ChoiceRecommentListViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
            // Relies on the item view's tag holding the view type as an Integer. A tag that is not
            // an Integer would make this cast throw.
            switch ((int) itemView.getTag()) {
                case typeSingleStory:
                    coverImage = (SimpleDraweeView) itemView
                            .findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView
                            .findViewById(R.id.home_rl_item_iv_gif1);
                    descriptionView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_tv);
                    titleView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_title);

                    avatarView = (SimpleDraweeView) itemView
                            .findViewById(R.id.my_head_image);
                    timeView = (TextView) itemView
                            .findViewById(R.id.item_time);
                    channelNameView = (TextView) itemView
                            .findViewById(R.id.homeItemGalleryName);
                    tagView = (TextView) itemView
                            .findViewById(R.id.homeItemStoryTag);
                    authorLayout = itemView
                            .findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case typeDoubleStory:
                    coverImage = (SimpleDraweeView) itemView
                            .findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView
                            .findViewById(R.id.home_rl_item_iv_gif1);
                    descriptionView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_tv);
                    titleView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_title);
                    avatarView = (SimpleDraweeView) itemView
                            .findViewById(R.id.my_head_image);
                    timeView = (TextView) itemView
                            .findViewById(R.id.item_time);
                    channelNameView = (TextView) itemView
                            .findViewById(R.id.homeItemGalleryName);
                    tagView = (TextView) itemView
                            .findViewById(R.id.homeItemStoryTag);
                    authorLayout = itemView
                            .findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case typeGallery:
                    galleryView = (ItemGallery) itemView
                            .findViewById(R.id.home_itemGallery);
                    descriptionView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_tv);
                    titleView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_title);
                    timeView = (TextView) itemView
                            .findViewById(R.id.item_time);
                    timeView = (TextView) itemView
                            .findViewById(R.id.item_time);
                    channelNameView = (TextView) itemView
                            .findViewById(R.id.homeItemGalleryName);
                    tagView = (TextView) itemView
                            .findViewById(R.id.homeItemStoryTag);
                    break;
                case typeVideo:
                    videoView = (ItemVideoView) itemView
                            .findViewById(R.id.home_itemVideoView);
                    // Registered once per video holder. Every holder shares the adapter's
                    // currentVideoView through this callback.
                    videoView.setOnPlayListener(
                            new OnPlayListener() {
                                @Override
                                public void onPlay(ItemVideoView view) {
                                    // only one video plays at a time
                                    if (currentVideoView != null) {
                                        currentVideoView.resetView();
                                    }
                                    currentVideoView = view;
                                }
                            }
                    );
                    titleView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_title);
                    descriptionView = (TextView) itemView
                            .findViewById(R.id.home_rl_item_tv);
                    channelNameView = (TextView) itemView
                            .findViewById(R.id.homeItemGalleryName);
                    avatarView = (SimpleDraweeView) itemView
                            .findViewById(R.id.my_head_image);
                    timeView = (TextView) itemView
                            .findViewById(R.id.item_time);
                    tagView = (TextView) itemView
                            .findViewById(R.id.homeItemStoryTag);
                    authorLayout = itemView
                            .findViewById(R.id.homeItemGalleryNameLayout);
                    break;

                case typeTopic:
                    topicImageView = (SimpleDraweeView) itemView
                            .findViewById(R.id.topicItem_image);
                    topicTitleView = (TextView) itemView
                            .findViewById(R.id.topicItem_info_title);
                    break;
                case typeTopicList:
                    topicListLayout = (LinearLayout) itemView.findViewById(R.id.ll_topic);
                    break;
            }
        }
    }

    /**
     * Runs when a card leaves the window. It stops a playing video and resets the top padding from
     * the slide-in animation.
     */
    @Override
    public void onViewDetachedFromWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // stop a playing video once its item leaves the screen
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder viewHolder = (ChoiceRecommentListViewHolder) holder;
            int type = (int) viewHolder.itemView.getTag();
            // Only video cards whose ItemVideoView reports that it is playing are reset. Other
            // cards are left as they are.
            if (type == typeVideo && viewHolder.videoView != null && viewHolder.videoView.isPlay()) {
                viewHolder.videoView.resetView();
            }
        }
        // Clears any padding left by an unfinished slide-in animation, so the view comes back flat
        // when it is reused.
        holder.itemView.setPadding(0, 0, 0, 0);
    }

}
