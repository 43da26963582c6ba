/*
 * Feeds a RecyclerView with one channel's mixed list of stories, galleries, videos and topics,
 * fetched from the server page by page. The constructor first fills dataList from a cached JSON
 * reply for channels "1" and "3". It then calls requestData, which swaps in a fresh first page of
 * start rows, and saveJson writes that reply back to the cache. loadMore asks for limit more rows
 * at offset, guarded by the inherited enabled flag, and bindItem calls it again when a row near
 * the end is bound. bindItem fills each row by its item_type, wires its taps and slides new rows
 * in.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.OnPlayListener;
import com.eldevel.yuntoosearch.event.StringListHolder;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.StringUtils;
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

/**
 * Extends BaseRecyclerViewAdapter, which declares the head and foot views, the enabled and
 * loadMoreEnabled flags, setLoadMoreEnd, showReloadTip and showLoading used here.
 */
public class SampleVideoAdapter extends BaseRecyclerViewAdapter {
    /**
     * The video row its OnPlayListener last reported as playing. The next video to play resets it
     * first, and stopPlayback resets it too.
     */
    private ItemVideoView playingView;
    /**
     * Index where the next loadMore request starts. The constructor sets it to the cache size, a
     * successful first page sets it to start, and each loaded page then adds limit.
     */
    private int offset = 0;
    /**
     * Number of rows asked for per loadMore page. It is also passed to the detail screen as the
     * "limit" extra.
     */
    private int limit = 10;
    /**
     * Size of the first page that requestData asks for. It is also the threshold two checks use:
     * loadMore returns at once while offset is below it, and bindItem never triggers loading for a
     * list no longer than it.
     */
    private int start = 10;

    /**
     * Channel id put into both request paths. It is "1" when the constructor gets an empty name.
     */
    private String channel;

    /**
     * Path of the first-page request. For example, channel "3" gives BASE_URL +
     * "v2/home/channel/3/refresh/".
     */
    private String channelRefreshUrl(String channel) {
        return ApiConfig.BASE_URL + "v2/home/channel/" + channel + "/refresh/";
    }

    /**
     * Path of the paged request: the refresh path without its "refresh/" tail.
     */
    private String channelUrl(String channel) {
        return ApiConfig.BASE_URL + "v2/home/channel/" + channel + "/";
    }

    /**
     * Row types. These values are compared both with each item's item_type from the server and
     * with the RecyclerView view type, so the values 1 to 4, 6 and 7 must match item_type. No type
     * 5 is handled.
     */
    private final int typeStory = 1;
    private final int typeStoryAlt = 2;
    private final int typeGallery = 3;
    private final int typeVideo = 4;
    private final int typeTopic = 6;
    private final int typeTopicList = 7;
    /**
     * Set to the image list of the gallery row bound most recently.
     */
    private List<HomeListBeanV2.DataEntity.ImageListEntry> storyImages;


    /**
     * Rows shown by the adapter, indexed by position. requestData replaces the whole list object,
     * and loadMore appends to it.
     */
    public List<HomeListBeanV2.DataEntity> dataList = new ArrayList<>();


    /**
     * When true, loadMore posts the story ids of each newly loaded page on the EventBus.
     */
    private boolean postStoryEvent = false;

    private int currentPosition = -1;

    /**
     * Pull-to-refresh layout, which may be null. requestData and refresh start its spinner;
     * saveJson, onError and stopPlayback stop it.
     */
    public RefreshLayout2 refreshLayout;


    public SampleVideoAdapter() {
    }

    public SampleVideoAdapter(String channelName, RefreshLayout2 refreshLayout) {
        this.refreshLayout = refreshLayout;
        // An empty name falls back to channel "1" for requests. The cache checks below test the
        // raw argument, though, so such an adapter reads no cache.
        this.channel = TextUtils.isEmpty(channelName) ? "1" : channelName;
        if ("1".equals(channelName)) {
            // Shows the last saved home reply at once. This is the key that requestData's saveJson
            // writes for channel "1".
            String jsonCache = UserManager.getPreferences().getString("CACHE_HOME_LIST", "");
            if (!TextUtils.isEmpty(jsonCache)) {
                try {
                    HomeListBeanV2 beanV2 = JsonUtils.fromJson(jsonCache, HomeListBeanV2.class);
                    if (1 == beanV2.success) {
                        dataList.addAll(beanV2.data);
                        if (dataList != null) {
                            // Until requestData succeeds, cached rows count as loaded. For
                            // example, 8 cached rows give offset 8, which is below start and keeps
                            // loadMore from requesting anything.
                            offset = dataList.size();
                        }
                    }
                } catch (Exception e) {
                    // Malformed cached JSON only loses the preview; the network request below
                    // still runs.
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }
        } else if ("3".equals(channelName)) {
            // Same steps for channel "3", using the key that saveJson writes for that channel.
            String jsonCache = UserManager.getPreferences().getString("CACHE_VIEDO_LIST", "");
            if (!TextUtils.isEmpty(jsonCache)) {
                try {
                    HomeListBeanV2 beanV2 = JsonUtils.fromJson(jsonCache, HomeListBeanV2.class);
                    if (1 == beanV2.success) {
                        dataList.addAll(beanV2.data);
                        if (dataList != null) {
                            offset = dataList.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }
        }
        // A zero-height header in the row background color.
        setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dip2px(0), UiUtils.getColor(R.color.colorWhiteS)));

        // Loading footer. requestData hides it while the first page loads, and the callbacks show
        // it again.
        setFooterView(UiUtils.inflate(R.layout.item_foot_loadingview));
        // Clears the load guard so that the loadMore chained from requestData can send its
        // request.
        enabled = false;
        // The request runs even when cached rows were shown, and its reply replaces them.
        requestData();
    }


    /**
     * Loads the first page: start rows from index 0. A successful, non-empty reply swaps in the
     * new list, sets offset to start and calls loadMore directly, because a list of exactly start
     * rows never passes bindItem's size > start check.
     */
    private synchronized void requestData() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.log("接口：" + channelRefreshUrl(channel));
        // RequestParams gets "0" and start as strings, in the same order loadMore passes offset
        // and limit.
        HttpClient.request(channelRefreshUrl(channel), SampleVideoAdapter.class, RequestParams.create("0", "" + start), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    HomeListBeanV2 beanV2 = (HomeListBeanV2) response;
                    if (1 == beanV2.success) {
                        // The list object is swapped, not merged, so rows from the cache or from
                        // earlier pages are dropped.
                        dataList = beanV2.data;
                        if (dataList != null) {
                            // Marks the first page as loaded. For example, start 10 gives offset
                            // 10, which passes loadMore's offset < start check.
                            offset = start;
                            // An empty page still refreshes the list before the no-data tip is
                            // shown.
                            if (dataList.size() == 0) {
                                notifyDataSetChanged();
                                showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                            } else {
                                notifyDataSetChanged();
                                loadMore();
                            }
                        } else {
                            notifyDataSetChanged();
                            showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    } else {
                        // A reply whose success is not 1 shows the footer with the no-data tip and
                        // leaves the current rows in place.
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    // A bad cast or a failure inside the notify or loadMore calls is handled the
                    // same way as an unsuccessful reply.
                    e.printStackTrace();
                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                }

            }

            @Override
            public void onError(String message) {
                // Only this callback and saveJson stop the spinner; onSuccess leaves it running.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Logger.d(message);
                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                // Network errors show the reload tip, not the no-data tip used for empty or
                // unsuccessful replies.
                showReloadTip(UiUtils.getString(R.string.reloadTip));
            }

            @Override
            public void saveJson(String json) {
                // Receives the raw reply. It stops the spinner, shows the footer and caches the
                // JSON that the constructor reads back for channels "1" and "3".
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    footView.setVisibility(View.VISIBLE);

                }
                if ("1".equals(channel)) {
                    // commit() writes the preference synchronously before returning.
                    UserManager.getPreferences().edit().putString("CACHE_HOME_LIST", json).commit();
                } else if ("3".equals(channel)){
                    UserManager.getPreferences().edit().putString("CACHE_VIEDO_LIST", json).commit();
                }
            }
        });

    }


    @Override
    protected void loadMore() {
        Logger.log("当前进入了loadMore方法");
        Logger.log("当前LoadMore  offset" + offset + "  start" + start + "  limit" + limit + " isLoadMore" + enabled);
        // Before the first page arrives, offset is the cache size or 0, so nothing is requested
        // yet.
        if (offset < start) {
            return;
        }
        if (dataList == null) {
            Logger.log("当前listData为空");
            // With no list there is nothing to page after.
            setLoadMoreEnd(true);
        } else if (!enabled) {

            enabled = true;
            loadMoreEnabled = false;
            Logger.log("进入了网络请求的方法中");

            if (footView != null && headView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // For example, offset 10 and limit 10 ask for 10 rows starting at index 10.
            HttpClient.request(channelUrl(channel), SampleVideoAdapter.class, RequestParams.create("" + offset, "" + limit), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        HomeListBeanV2 beanV2 = (HomeListBeanV2) response;
                        // A page is accepted only when success is 1 and it holds at least one row.
                        if (1 == beanV2.success && beanV2.data != null && !beanV2.data.isEmpty()) {
                            dataList.addAll(beanV2.data);
                            Logger.log("当前执行了添加数据的方法");
                            Logger.log("当前添加后的集合大小" + dataList.size());
                            if (SampleVideoAdapter.this.postStoryEvent) {
                                // post the ids of the newly loaded stories
                                List<String> storyIds = new ArrayList<>();
                                // This loop runs before offset += limit, so offset still marks the
                                // first new row. With offset 10 and 10 new rows, the ids at
                                // indexes 10 to 19 are posted.
                                for (int i = offset; i < dataList.size(); i++) {
                                    storyIds.add(dataList.get(i).story_id + "");
                                }
                                EventBus.getDefault().post(new StringListHolder(storyIds, -1));
                            }

                            // Advances by limit, not by the number of rows received, so a short
                            // page of 6 rows still moves offset from 10 to 20.
                            offset += limit;
                            // Worked example: 10 rows plus a page of 10 make a size of 20, so 10
                            // items are reported as inserted starting at 20 - 10 + 1 = 11.
                            notifyItemRangeInserted(dataList.size() - beanV2.data.size() + 1, beanV2.data.size());
                        } else {
                            // A failed response or an empty page ends paging and hides the footer,
                            // unless the list is empty and the footer holds its tip.
                            setLoadMoreEnd(true);
                            if (footView != null && headView != null && getDataCount() > 0) {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setLoadMoreEnd(true);
                    }
                }

                @Override
                public void onError(String message) {
                    // Clears the request guard so a later call can send again, then ends paging.
                    enabled = false;
                    Logger.d(message);
                    setLoadMoreEnd(true);
                }

                @Override
                public void saveJson(String json) {
                    // enabled is cleared here and not in onSuccess, so this callback is what lets
                    // the next loadMore send a request.
                    enabled = false;


                }
            });
        } else {
            Logger.log("没有进入到网络请求的方法中");
        }
    }

    @Override
    protected BaseRecyclerViewAdapter.ViewHolder wrapViewHolder(View view) {
        return new ChoiceRecommentListViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case typeStory:
                v = UiUtils.inflate(R.layout.item_home_image_card_story);
                break;
            case typeStoryAlt:
                v = UiUtils.inflate(R.layout.item_home_image_card_story);
                break;
            case typeGallery:
                v = UiUtils.inflate(R.layout.item_home_image_card_gallery);
                break;
            case typeVideo:
                v = UiUtils.inflate(R.layout.item_home_image_card_video);
                break;

            case typeTopic:
                v = UiUtils.inflate(R.layout.item_home_image_card_topic);
                break;
            case typeTopicList:
                v = UiUtils.inflate(R.layout.item_home_image_card_topic_list);
                break;

            default:
                break;

        }
        return v;

    }

    @Override
    protected int getDataItemType(int position) {

        int result = -1;
        if (dataList != null) {
            switch (dataList.get(position).item_type) {
                case typeStory:
                    result = typeStory;
                    break;
                case typeStoryAlt:
                    result = typeStoryAlt;
                    break;
                case typeGallery:
                    result = typeGallery;
                    break;
                case typeVideo:
                    result = typeVideo;
                    break;

                case typeTopic:
                    result = typeTopic;
                    break;
                case typeTopicList:
                    result = typeTopicList;
                    break;

                default:
                    break;

            }
        }


        return result;
    }

    /**
     * Runs when a row leaves the window. If the row's video is playing, it is reset so playback
     * stops once the row scrolls away.
     */
    public void detachHolder(BaseRecyclerViewAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder vh = (ChoiceRecommentListViewHolder) (holder);
            // The tag is read as the row's view type, the same way the holder constructor reads
            // it.
            if ((Integer) vh.itemView.getTag() == typeVideo) {
                if (vh.videoView != null && vh.videoView.isPlay()) {
                    vh.videoView.resetView();
                }
            }
        }
        // clear the padding left by the slide-in animation before reuse
        holder.itemView.setPadding(0, 0, 0, 0);
    }

    /**
     * Highest position bound so far. It starts at 1, so rows 0 and 1 never slide in.
     */
    private int maxBoundPosition = 1;

    @Override
    protected boolean bindItem(final BaseRecyclerViewAdapter.ViewHolder holder, int position, int viewType) {
        final ChoiceRecommentListViewHolder vh = (ChoiceRecommentListViewHolder) (holder);

        if (position > maxBoundPosition) {//每滚动一个新的view都执行下面方法
            // The slide animates the top padding from base100dp down to 0 over 1000 ms, lowering
            // the content into place. The background is made transparent for the slide.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setPadding(0, UiUtils.getDimen(R.dimen.base100dp), 0, 0);
            ValueAnimator moveDown = ValueAnimator.ofInt(UiUtils.getDimen(R.dimen.base100dp), 0).setDuration(1000);
            moveDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, animatedValue, 0, 0);
                }
            });

            moveDown.start();
        }

        // This records the largest bound position, so rows shown again after scrolling back up
        // do not animate again.
        if (position > maxBoundPosition) {
            maxBoundPosition = position;
        }
        // 为获取的每个数据分类
        final HomeListBeanV2.DataEntity entity = dataList.get(position);

        switch (viewType) {
            case typeStory:
            case typeStoryAlt:
                try {
                    UserManager.setPlaceholder(entity.gallery_cover_ave, vh.gifMark);
                    UserManager.setPlaceholder(entity.gallery_cover_ave, vh.cover);
                    if (vh.cover != null) {
                        // A cover URL containing ".gif" shows the gif mark and passes gif_image to
                        // the loader. Any other cover hides the mark.
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")) {
                            vh.gifMark.setVisibility(View.VISIBLE);
                            ImageLoader.load(entity.item_cover_url, vh.cover, entity.gif_image, vh.gifMark);
                        } else {
                            vh.gifMark.setVisibility(View.GONE);
                            ImageLoader.load(entity.item_cover_url, vh.cover);
                        }
                    }
                    // Empty text is both hidden and cleared, so a recycled holder never shows the
                    // previous row's title.
                    if (TextUtils.isEmpty(entity.story_title)) {
                        vh.title.setVisibility(View.GONE);
                        vh.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        vh.title.setVisibility(View.VISIBLE);
                        vh.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        vh.description.setVisibility(View.GONE);
                        vh.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        vh.description.setVisibility(View.VISIBLE);
                        vh.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }
                    if (vh.avatar != null) {
                        ImageLoader.load(entity.user_avatar, vh.avatar);
                    }


                    // Rows without a channel name show the fixed label "精选"; the gallery and video
                    // branches below do the same.
                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        vh.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.channel_name)));
                    } else {
                        vh.channelName.setText(UiUtils.toDisplayText("精选"));
                    }
                    if (vh.time != null) {
                        vh.time.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    //小说标签
                    if (vh.tag != null && entity.story_tag != null && !"".equals(entity.story_tag)) {
                        // Only the first comma-separated tag is shown and searched. For example,
                        // "a,b" shows "#a", and a tap opens SearchActivity with key "a".
                        vh.tag.setText(UiUtils.toDisplayText("#" + entity.story_tag.split(",")[0]));
                        vh.tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<>();
                                map.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, map);
                            }
                        });
                    } else {
                        // The old click listener is removed here, and the text is cleared.
                        vh.tag.setText(UiUtils.toDisplayText(""));
                        vh.tag.setOnClickListener(null);
                    }

                    // Any exception while building the account extras is caught and printed, and
                    // then no screen opens.
                    vh.accountLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", UserManager.toStr(Integer.valueOf(entity.user_id)));
                                map.put("name", UserManager.toStr(entity.user_nickname));
                                map.put("cover", UserManager.toStr(entity.user_avatar));

                                UiUtils.startActivity(AccountHomeActivity_reverse.class, map);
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
                try {
                    storyImages = entity.story_image_list;
                    if (vh.galleryView != null) {
                        // The gallery view gets the whole image list of this row.
                        vh.galleryView.setData(entity.story_image_list);
                    }
                    if (TextUtils.isEmpty(entity.story_title)) {
                        vh.title.setVisibility(View.GONE);
                        vh.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        vh.title.setVisibility(View.VISIBLE);
                        vh.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        vh.description.setVisibility(View.GONE);
                        vh.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        vh.description.setVisibility(View.VISIBLE);
                        vh.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }


                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        vh.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.channel_name)));
                    } else {
                        vh.channelName.setText(UiUtils.toDisplayText("精选"));
                    }
                    if (vh.time != null) {
                        vh.time.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    //小说标签
                    if (vh.tag != null && entity.story_tag != null && !"".equals(entity.story_tag)) {
                        vh.tag.setText(UiUtils.toDisplayText("#" + entity.story_tag.split(",")[0]));
                        vh.tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<>();
                                map.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, map);
                            }
                        });
                    } else {
                        vh.tag.setText(UiUtils.toDisplayText(""));
                        vh.tag.setOnClickListener(null);
                    }


                } catch (Exception e) {
                }
                break;
            case typeVideo:
                try {

                    if (vh.videoView != null) {
                        // 播放地址
                        String url = entity.video_url;
                        // A missing video URL is passed as "" rather than null.
                        if (TextUtils.isEmpty(url)) {
                            url = "";
                        }
                        vh.videoView.setVideoUrl(url, entity.item_cover_url, StringUtils.normalize(entity.channel_name));

                        if (entity.video_total_time > 0) {
                            // Builds minutes’seconds” without zero padding. For example, 125 gives
                            // "2’5”" and 45 gives "0’45”".
                            String timeSearchText = entity.video_total_time >= 60 ? entity.video_total_time / 60 + "’" + entity.video_total_time % 60 + "”" : "0’" + entity.video_total_time % 60 + "”";
                            vh.videoView.setTimeTag(timeSearchText);
                        } else {
                            // A zero or negative length clears any time tag left by a recycled
                            // row.
                            vh.videoView.setTimeTag("");
                        }
                    }

                    UserManager.setPlaceholder(entity.gallery_cover_ave, vh.videoView.getCover());
                    if (TextUtils.isEmpty(entity.story_title)) {
                        vh.title.setVisibility(View.GONE);
                        vh.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        vh.title.setVisibility(View.VISIBLE);
                        vh.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        vh.description.setVisibility(View.GONE);
                        vh.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        vh.description.setVisibility(View.VISIBLE);
                        vh.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }


                    if (entity.channel_name != null && !TextUtils.isEmpty(entity.channel_name)) {
                        vh.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.channel_name)));
                    } else {
                        vh.channelName.setText(UiUtils.toDisplayText("精选"));
                    }
                    if (vh.avatar != null) {
                        ImageLoader.load(entity.user_avatar, vh.avatar);
                    }
                    if (vh.time != null) {
                        vh.time.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    //小说标签
                    if (vh.tag != null && entity.story_tag != null && !"".equals(entity.story_tag)) {
                        vh.tag.setText(UiUtils.toDisplayText("#" + entity.story_tag.split(",")[0]));
                        vh.tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<>();
                                map.put("key", entity.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, map);
                            }
                        });
                    } else {
                        vh.tag.setText(UiUtils.toDisplayText(""));
                        vh.tag.setOnClickListener(null);
                    }


                    vh.accountLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", UserManager.toStr(Integer.valueOf(entity.user_id)));
                                map.put("name", UserManager.toStr(entity.user_nickname));
                                map.put("cover", UserManager.toStr(entity.user_avatar));

                                UiUtils.startActivity(AccountHomeActivity_reverse.class, map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case typeTopic:
                try {
                    ImageLoader.load(entity.item_cover_url, vh.topicImage);
                    vh.topicTitle.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.item_title)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case typeTopicList:

                // Nested items of a topic list row; the row's children are rebuilt from them on
                // every bind.
                final List<HomeListBeanV2.DataEntity> subject_items = entity.subject_items;
                // Removing the old children first keeps a recycled row from stacking items from
                // earlier binds.
                vh.topicItemsLayout.removeAllViews();

                for (int i = 0; i < subject_items.size(); i++) {
                    // Each nested item inflates its own view with no parent before being added
                    // below.
                    View inflate = View.inflate(UiUtils.getContext(), R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView topicItem_image = (SimpleDraweeView) inflate.findViewById(R.id.topicItem_image);
                    YT_TextView topicItem_info_title = (YT_TextView) inflate.findViewById(R.id.topicItem_info_title);
                    YT_TextView topicItem_info_1 = (YT_TextView) inflate.findViewById(R.id.topicItem_info_1);
                    YT_TextView topicItem_info_2 = (YT_TextView) inflate.findViewById(R.id.topicItem_info_2);
                    YT_TextView topicItem_time = (YT_TextView) inflate.findViewById(R.id.item_time);

                    ImageLoader.load(subject_items.get(i).item_cover_url, topicItem_image);
                    topicItem_info_title.setText(UiUtils.toDisplayText(StringUtils.normalize(subject_items.get(i).item_title)));
                    // Nested items take their time from update_time, while the other row kinds use
                    // story_create_time.
                    topicItem_time.setText(UiUtils.toDisplayText(UserManager.formatTime(subject_items.get(i).update_time)));
                    if (TextUtils.isEmpty(subject_items.get(i).item_description)) {
                        topicItem_info_1.setVisibility(View.GONE);
                        topicItem_info_2.setVisibility(View.GONE);
                    } else {
                        topicItem_info_1.setVisibility(View.VISIBLE);
                        // The available width is the image's layout width minus 45dp. info_2 is
                        // hidden when the fitted text comes back empty.
                        String realDescription = StringUtils.normalize(TextMeasure.fitText(topicItem_info_1, StringUtils.normalize(subject_items.get(i).item_description), topicItem_image.getLayoutParams().width - UiUtils.getDimen(R.dimen.base45dp)));
                        if (TextUtils.isEmpty(realDescription)) {
                            topicItem_info_2.setVisibility(View.GONE);
                        } else {
                            topicItem_info_2.setVisibility(View.VISIBLE);
                            topicItem_info_2.setText(UiUtils.toDisplayText(realDescription));
                        }
                    }

                    // A final copy of i for the click listener to capture.
                    final int position1 = i;
                    //跳转
                    inflate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserManager.openSubject(subject_items.get(position1).subject_url, subject_items.get(position1).item_title, subject_items.get(position1).item_cover_url, subject_items.get(position1).item_id + "");
                        }
                    });

                    vh.topicItemsLayout.addView(inflate);
                }

                break;
            default:
                break;
        }

        // Single topic rows open their subject. Topic list rows get no row-wide tap because each
        // nested item handles its own. All other types open a story.
        if (viewType == typeTopic) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.openSubject(entity.subject_url, entity.item_title, entity.item_cover_url, entity.item_id + "");
                }
            });
        } else if (viewType == typeTopicList) {// Do Nothing

        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity != null) {
                        // A non-empty activity_url opens in WebViewActivity, passed as the intent
                        // action along with the story title. It is started through
                        // UiUtils.getContext() with FLAG_ACTIVITY_NEW_TASK.
                        if (entity.activity_url != null && !TextUtils.isEmpty(entity.activity_url)) {
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(entity.activity_url);
                            intent.putExtra("isstory", true);
                            intent.putExtra("title", entity.story_title);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        } else {
                            // Otherwise the detail screen gets this story along with the ids of
                            // every loaded row.
                            Intent intent = new Intent();
                            intent.putExtra("storyId", entity.story_id + "");
                            intent.putExtra("storyTitle", entity.story_title + "");
                            intent.putExtra("userNickname", entity.user_nickname + "");

                            intent.putExtra("isStoryList", true);

                            // Ids are joined with a trailing comma. For example, ids 5 and 9 give
                            // "5,9,".
                            StringBuilder builder = new StringBuilder();
                            //把列表里的ID都传递过去
                            for (int i = 0; i < dataList.size(); i++) {
                                builder.append(dataList.get(i).story_id + ",");
                            }
                            intent.putExtra("storyIdList", builder.toString());
                            // The page size and the channel also go along, as the extras "limit"
                            // and "style".
                            intent.putExtra("limit", limit);
                            intent.putExtra("style", channel);
                            UiUtils.startActivity(DetailActivity_revise.class, intent);
                        }

                    }

                }
            });
        }


        // Only lists longer than start load more from here, and only when one of the last five
        // rows is bound. With 20 rows, binding positions 15 to 19 calls loadMore, and its guard
        // drops the repeats. A list of exactly start rows relies on the direct call in
        // requestData.
        if (dataList.size() > start) {
            if (position >= dataList.size() - 5) {    // start loading more when within five items of the end
                loadMore();
            }
        }


        return false;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseRecyclerViewAdapter.ViewHolder) holder);
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }


    @Override
    public void refresh() {
        showLoading();
        enabled = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        requestData();
    }

    /**
     * Stops the playing video and the spinner and clears the load guard. The playingView reference
     * itself is kept.
     */
    public void stopPlayback() {
        if (playingView != null) {
            playingView.resetView();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        enabled = false;
    }

    /**
     * Holds the views for one row and chooses which ones to look up from the view's tag. Fields a
     * type does not use stay null; for example, a gallery row has no avatar or accountLayout.
     */
    public class ChoiceRecommentListViewHolder extends BaseRecyclerViewAdapter.ViewHolder {


        public TextView title;
        public TextView description;
        public SimpleDraweeView cover;
        public SimpleDraweeView gifMark;
        public ItemGallery galleryView;
        public ItemVideoView videoView;
        public SimpleDraweeView avatar;

        public TextView channelName;
        public TextView time;
        public TextView tag;

        public View accountLayout;

        private SimpleDraweeView topicImage;
        private YT_TextView topicTitle;

        private LinearLayout topicItemsLayout;


        public ChoiceRecommentListViewHolder(View view) {
            super(view);
            // Sets the row background. bindItem later makes rows bound beyond maxBoundPosition
            // transparent.
            view.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));

            switch ((int) view.getTag()) {
                case typeStory:
                    cover = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv);
                    gifMark = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv_gif1);

                    description = (TextView) view.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) view.findViewById(R.id.home_rl_item_title);
                    avatar = (SimpleDraweeView) view.findViewById(R.id.my_head_image);
                    time = (TextView) view.findViewById(R.id.item_time);
                    channelName = (TextView) view.findViewById(R.id.homeItemGalleryName);
                    tag = (TextView) view.findViewById(R.id.homeItemStoryTag);
                    accountLayout = view.findViewById(R.id.homeItemGalleryNameLayout);

                    break;
                // Same lookups as typeStory, since both types use one layout.
                case typeStoryAlt:
                    cover = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv);
                    gifMark = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) view.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) view.findViewById(R.id.home_rl_item_title);
                    avatar = (SimpleDraweeView) view.findViewById(R.id.my_head_image);
                    time = (TextView) view.findViewById(R.id.item_time);
                    channelName = (TextView) view.findViewById(R.id.homeItemGalleryName);
                    tag = (TextView) view.findViewById(R.id.homeItemStoryTag);
                    accountLayout = view.findViewById(R.id.homeItemGalleryNameLayout);

                    break;
                case typeGallery:
                    galleryView = (ItemGallery) view.findViewById(R.id.home_itemGallery);
                    description = (TextView) view.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) view.findViewById(R.id.home_rl_item_title);
                    time = (TextView) view.findViewById(R.id.item_time);

                    time = (TextView) view.findViewById(R.id.item_time);
                    channelName = (TextView) view.findViewById(R.id.homeItemGalleryName);
                    tag = (TextView) view.findViewById(R.id.homeItemStoryTag);
                    break;


                case typeVideo:
                    videoView = (ItemVideoView) view.findViewById(R.id.home_itemVideoView);
                    // Starting any video resets the one playing before it, so at most one row
                    // plays through this listener. The listener writes the adapter's playingView.
                    videoView.setOnPlayListener(new OnPlayListener() {
                        @Override
                        public void onPlay(ItemVideoView video) {
                            if (playingView != null) {
                                playingView.resetView();
                            }
                            playingView = video;
                        }
                    });
                    description = (TextView) view.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) view.findViewById(R.id.home_rl_item_title);
                    channelName = (TextView) view.findViewById(R.id.homeItemGalleryName);
                    //头像和时间的信息
                    avatar = (SimpleDraweeView) view.findViewById(R.id.my_head_image);
                    time = (TextView) view.findViewById(R.id.item_time);

                    tag = (TextView) view.findViewById(R.id.homeItemStoryTag);
                    accountLayout = view.findViewById(R.id.homeItemGalleryNameLayout);

                    break;

                // Topic rows look up only their image and title.
                case typeTopic:
                    topicImage = (SimpleDraweeView) view.findViewById(R.id.topicItem_image);
                    topicTitle = (YT_TextView) view.findViewById(R.id.topicItem_info_title);
                    break;
                // Topic list rows look up only the container that bindItem fills with nested
                // items.
                case typeTopicList:
                    topicItemsLayout = (LinearLayout) view.findViewById(R.id.ll_topic);
                    break;

                default:
                    break;
            }

        }


    }
}
