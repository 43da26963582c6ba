/*
 * Backs a RecyclerView feed of story, gallery, video and topic cards for one home channel, picked
 * by style. The constructor first fills listData from JSON cached in preferences for channels "1"
 * and "3", then calls loadData, which fetches the first page and replaces the list. A successful
 * first page chains straight into loadMore, which appends pages of limit items from offset.
 * bindItem calls loadMore again when a row near the end is bound. The base-class flag enabled
 * marks a page request in flight: loadMore sets it before requesting, and saveJson or onError
 * clears it. The saveJson callback stops the pull-to-refresh spinner and rewrites the cache, and
 * playingVideoView is shared by all video holders.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.eldevel.yuntoosearch.event.StringListHolder;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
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

public class ChoiceRecommentListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Public and replaced wholesale by a successful loadData (listData = bean.data), so any
     * reference taken before a refresh keeps pointing at the old list.
     */
    public List<HomeListBeanV2.DataEntity> listData;
    public RefreshLayout2 refreshLayout;

    /**
     * Endpoint for the first page; e.g. style "3" gives BASE_URL + "v2/home/channel/3/refresh/".
     */
    private String getRefreshUrl(String style){
        return ApiConfig.BASE_URL + "v2/home/channel/" + style + "/refresh/";
    }

    /**
     * Endpoint for later pages of the same channel, used by loadMore with offset and limit.
     */
    private String getChannelUrl(String style){
        return ApiConfig.BASE_URL + "v2/home/channel/" + style + "/";
    }

    /**
     * start is the first-page size and the threshold loadMore checks; offset is the index of the
     * next page; limit is the size of each later page. Example: after the first page offset is 10,
     * and each appended page moves it to 20, 30 and so on.
     */
    private int offset = 0, limit = 10, start = 10;

    /**
     * These view types equal the item_type values they are picked for, so getDataItemType can map
     * one to the other directly; item_type 5 has no entry.
     */
    private final int
            storyType = 1,
            storyTypeAlt = 2,
            galleryType = 3,
            videoType = 4,
            topicType = 6,
            topicListType = 7;

    /**
     * Channel id inserted into both URLs; channels "1" and "3" also have a preferences cache.
     */
    private String style;

    /**
     * When true, loadMore posts the story ids of each appended page on the EventBus.
     */
    private boolean reportEnabled = false;
    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;

    public ChoiceRecommentListAdapter() {
        listData = new ArrayList<>();
    }

    /**
     * @param refreshLayout 关联的下拉刷新控件
     * @param style         频道，为空时按 "1" 处理
     */
    public ChoiceRecommentListAdapter(String style, RefreshLayout2 refreshLayout) {
        listData = new ArrayList<>();
        this.refreshLayout = refreshLayout;
        // An empty or null style becomes channel "1" for the URLs, but the cache checks below test
        // the raw argument, so an empty argument reads no cache.
        this.style = TextUtils.isEmpty(style) ? "1" : style;

        if ("1".equals(style)) {
            // Shows the last saved first-page reply at once, before the network answers; a bad
            // cache is only logged.
            String json = UserManager.getPreferences().getString("CACHE_HOME_LIST", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    HomeListBeanV2 bean = JsonUtils.fromJson(json, HomeListBeanV2.class);
                    if (1 == bean.success) {
                        listData.addAll(bean.data);
                        if (listData != null) {
                            // offset becomes the cached count; if that is below start, loadMore's
                            // offset >= start gate stays shut until loadData sets offset = start.
                            offset = listData.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }

        } else if ("3".equals(style)) {
            // Same seeding for channel "3" from its own cache key, which saveJson writes.
            String VideoListJson = UserManager.getPreferences().getString("CACHE_VIEDO_LIST", "");
            if (!TextUtils.isEmpty(VideoListJson)) {
                try {
                    HomeListBeanV2 bean = JsonUtils.fromJson(VideoListJson, HomeListBeanV2.class);
                    if (1 == bean.success) {
                        listData.addAll(bean.data);
                        if (listData != null) {
                            offset = listData.size();
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeListAdapter", "  缓存 Json 异常");
                    e.printStackTrace();
                }
            }
        }

        // A zero-height header takes adapter position 0, which is why loadMore shifts inserted
        // ranges by one.
        this.setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dpToPx(0), UiUtils.getColor(R.color.colorWhiteS)));
        this.setFooterView(UiUtils.inflate(R.layout.item_foot_loadingview));
        // Clears the in-flight flag so the loadMore chained from loadData's success is not
        // refused.
        enabled = false;
        loadData();
    }



    /**
     * Highest bound position; items bound beyond it slide in.
     */
    private int animatedPosition = 1;
    private int lastPosition = -1;

    /**
     * Fetches the first page and replaces the whole list; refresh and the constructor both call
     * it. The footer stays hidden while the request runs and comes back in saveJson, onError or a
     * failed reply.
     */
    private synchronized void loadData() {
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(true);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.debug("接口：" + getRefreshUrl(style));
        // Asks the refresh endpoint for start items from "0", the same argument order loadMore
        // uses for offset and count.
        HttpClient.request(getRefreshUrl(style), ChoiceRecommentListAdapter.class, RequestParams.page("0", "" + start), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object ob) {

                try {
                    HomeListBeanV2 bean = (HomeListBeanV2) ob;
                    if (1 == bean.success) {
                        // The reply list replaces the cached one, so rows seeded in the
                        // constructor disappear.
                        listData = bean.data;
                        if (listData != null) {
                            // offset is set to start however many items came back; e.g. a reply
                            // with 8 items still makes the next page begin at 10.
                            offset = start;
                            if (0 == listData.size()) {
                                showEmptyTip(UiUtils.getString(R.string.reloadTip_nodata));
                            } else {
                                ChoiceRecommentListAdapter.this.notifyDataSetChanged();
                                // With offset now equal to start, this loadMore passes its gate
                                // and requests the second page right after the first one is shown.
                                loadMore();
                            }
                        } else {
                            showEmptyTip(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    } else {
                        // A reply whose success is not 1, or any exception while reading it,
                        // leaves the current list and shows the no-data tip with the footer
                        // visible.
                        if (null != footView)
                            footView.setVisibility(View.VISIBLE);
                        showEmptyTip(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != footView)
                        footView.setVisibility(View.VISIBLE);
                    showEmptyTip(UiUtils.getString(R.string.reloadTip_nodata));

                }
            }

            @Override
            public void onError(String ex) {
                // A network failure stops the spinner and shows the reload tip instead of the
                // no-data tip.
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }
                Logger.error(ex);
                if (null != footView)
                    footView.setVisibility(View.VISIBLE);
                showEmptyTip(UiUtils.getString(R.string.reloadTip));
            }

            @Override
            public void saveJson(String json) {
                // Stops the spinner and restores the footer that loadData hid.
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                    footView.setVisibility(View.VISIBLE);
                }
                // Only channels "1" and "3" keep the raw reply; commit writes it synchronously,
                // and the constructor reads it on the next launch.
                if ("1".equals(style))
                    UserManager.getPreferences().edit().putString("CACHE_HOME_LIST", json).commit();
                else if ("3".equals(style))
                    UserManager.getPreferences().edit().putString("CACHE_VIEDO_LIST", json).commit();
            }
        });
    }

    @Override
    protected void loadMore() {
        Logger.debug("当前进入了loadMore方法");
        Logger.debug("当前LoadMore  offset" + offset + "  start" + start + "  limit" + limit + " isLoadMore" + enabled);
        // Loads only once offset has reached start, that is after loadData succeeded or a cache of
        // at least start items was read. Example: offset 10, start 10 passes; a cache of 6 items
        // does not.
        if (offset >= start) {
            if (null == listData) {
                Logger.debug("当前listData为空");
                showLoadFailed(true);
            } else if (!enabled) {
                enabled = true;
                loadMoreEnabled = false;

                Logger.debug("进入了网络请求的方法中");
                if (null != footView && recyclerView != null)
                    footView.setVisibility(View.VISIBLE);
                // Asks for limit items beginning at offset, e.g. offset 10 and limit 10 asks for
                // items 10 to 19.
                HttpClient.request(getChannelUrl(style), ChoiceRecommentListAdapter.class, RequestParams.page("" + offset, "" + limit), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object ob) {
                        try {
                            HomeListBeanV2 bean = (HomeListBeanV2) ob;
                            // Appends only a reply with success 1 and a non-empty list; any other
                            // reply goes to the failure branch below.
                            if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
                                listData.addAll(bean.data);
                                Logger.debug("当前执行了添加数据的方法");
                                Logger.debug("当前添加后的集合大小" + listData.size());
                                if (reportEnabled) {
                                    List<String> idList = new ArrayList<>();
                                    // Takes ids from index offset to the end, before offset moves
                                    // on; when offset equals the old list size these are the new
                                    // items, e.g. 10 to 19 after a page of 10.
                                    for (int i = offset; i < listData.size(); i++) {
                                        idList.add("" + listData.get(i).story_id);
                                    }
                                    EventBus.getDefault().post(new StringListHolder(idList, -1));
                                }
                                // Advances by limit, not by the number received, so a short page
                                // of 4 still moves offset from 10 to 20.
                                offset += limit;
                                // The +1 skips the header row; e.g. 10 items plus 10 new gives
                                // size 20 and an insert of 10 rows from adapter position 11.
                                ChoiceRecommentListAdapter.this.notifyItemRangeInserted(listData.size() - bean.data.size() + 1, bean.data.size());
                            } else {
                                // A reply whose success is not 1, or that has no data, marks the
                                // load as failed and hides the footer, unless the list is empty
                                // and the footer holds its no-data tip.
                                showLoadFailed(true);
                                if (null != footView && recyclerView != null && getDataCount() > 0)
                                    footView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showLoadFailed(true);
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        // Clearing the flag lets the next near-end bind try the same offset again.
                        enabled = false;
                        Logger.error(ex);
                        showLoadFailed(true);
                    }

                    @Override
                    public void saveJson(String json) {
                        // A reply that reached saveJson clears the in-flight flag so the next
                        // near-end bind can request a page.
                        enabled = false;
                    }
                });
            } else{
                Logger.debug("没有进入到网络请求的方法中");
            }
        }
    }

    /**
     * Stops a playing video and removes slide-in padding from any row that scrolls off screen.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recycleHolder((ViewHolder) holder);
    }

    /**
     * Every row uses one holder class; its constructor looks up views according to the view type
     * kept in the item view's tag.
     */
    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        ChoiceRecommentListViewHolder holder = new ChoiceRecommentListViewHolder(itemView);
        return holder;
    }

    /**
     * Both story types share one layout. Any other view type, including the -1 from
     * getDataItemType, inflates nothing and returns null.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case storyType:
                itemView = UiUtils.inflate(R.layout.item_home_image_card_story);
                break;
            case storyTypeAlt:
                itemView = UiUtils.inflate(R.layout.item_home_image_card_story);
                break;
            case galleryType:
                itemView = UiUtils.inflate(R.layout.item_home_image_card_gallery);
                break;
            case videoType:
                itemView = UiUtils.inflate(R.layout.item_home_image_card_video);
                break;
            case topicType:
                itemView = UiUtils.inflate(R.layout.item_home_image_card_topic);
                break;
            case topicListType:
                itemView = UiUtils.inflate(R.layout.item_home_image_card_topic_list);
                break;
            default:
                break;
        }
        return itemView;
    }

    /**
     * Maps a data index to a view type. An item_type not listed, such as 5, gives -1, as does a
     * null list.
     */
    @Override
    protected int getDataItemType(int position) {
        int viewType = -1;
        if (listData != null) {
            switch (listData.get(position).item_type) {
                case 1:
                    viewType = storyType;
                    break;
                case 2:
                    viewType = storyTypeAlt;
                    break;
                case 3:
                    viewType = galleryType;
                    break;
                case 4:
                    viewType = videoType;
                    break;
                case 6:
                    viewType = topicType;
                    break;
                case 7:
                    viewType = topicListType;
                    break;
                default:
                    break;
            }
        }
        return viewType;
    }

    /**
     * Counts data rows only; the header and footer are not included.
     */
    @Override
    public int getDataCount() {
        return listData == null ? 0 : listData.size();
    }

    public void recycleHolder(ViewHolder holder) {
        // Calls the base class handler directly; calling this class's onViewDetachedFromWindow
        // here would loop, since that override delegates back to this method.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder videoholder = (ChoiceRecommentListViewHolder) holder;
            // The tag holds the view type, the same value the holder constructor switches on, so
            // only video rows are checked for playback.
            if ((int) videoholder.itemView.getTag() == videoType) {
                if (videoholder.videoView != null && videoholder.videoView.isPlay()) {
                    videoholder.videoView.resetView();
                }
            }
        }
        // Removes any padding left from an unfinished slide-in, so a reused row does not reappear
        // pushed down.
        holder.itemView.setPadding(0, 0, 0, 0);
    }

    /**
     * The video view that played last, shared by all holders. onPlay resets it before recording
     * the new one, so starting a video stops the previous one.
     */
    private ItemVideoView playingVideoView;

    /**
     * Fills a row from listData.get(position) according to its view type, sets its click target,
     * and triggers loadMore near the end of the list. Each branch catches its own exceptions, so a
     * bad item leaves part of the row unfilled instead of crashing the list.
     */
    @Override
    protected boolean bindItem(ViewHolder viewholder, int position, int viewType) {
        final ViewHolder holder = viewholder;
        ChoiceRecommentListViewHolder holder1 = (ChoiceRecommentListViewHolder) holder;
        // Rows past the highest bound position slide in: the top padding goes from base100dp to 0
        // over 1000 ms, on a transparent background. Rows 0 and 1 never animate because
        // animatedPosition starts at 1.
        if (position > animatedPosition) {
            holder.itemView.setBackgroundColor(0);
            holder.itemView.setPadding(0, UiUtils.getDimensionPixelSize(R.dimen.base100dp), 0, 0);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.getDimensionPixelSize(R.dimen.base100dp), 0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, value, 0, 0);
                }
            });
            valueAnimator.start();
        }
        // This keeps the highest bound position, so scrolling down again after scrolling up does
        // not animate rows shown before.
        if (position > animatedPosition)
            animatedPosition = position;
        final HomeListBeanV2.DataEntity bean = listData.get(position);
        switch (viewType) {
            case storyType:
                try {
                    // The cover's average colour is set on both image views before loading, so the
                    // card shows a tint until the image arrives.
                    UserManager.setAverageColor(bean.gallery_cover_ave, holder1.gifCover);
                    UserManager.setAverageColor(bean.gallery_cover_ave, holder1.coverImage);
                    if (holder1.coverImage != null) {
                        // A cover URL containing ".gif" shows the extra gif view and loads through
                        // loadGif with gif_image; any other URL hides it and loads as a still
                        // image.
                        if (!TextUtils.isEmpty(bean.item_cover_url) && bean.item_cover_url.contains(".gif")) {
                            holder1.gifCover.setVisibility(View.VISIBLE);
                            ImageLoader.loadGif(bean.item_cover_url, holder1.coverImage, bean.gif_image, holder1.gifCover);
                        } else {
                            holder1.gifCover.setVisibility(View.GONE);
                            ImageLoader.load(bean.item_cover_url, holder1.coverImage);
                        }
                    }
                    if (TextUtils.isEmpty(bean.story_title)) {
                        holder1.title.setVisibility(View.GONE);
                        holder1.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.title.setVisibility(View.VISIBLE);
                        holder1.title.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.story_title)));
                    }
                    if (TextUtils.isEmpty(bean.description)) {
                        holder1.description.setVisibility(View.GONE);
                        holder1.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.description.setVisibility(View.VISIBLE);
                        holder1.description.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.description)));
                    }
                    if (holder1.avatar != null) {
                        ImageLoader.load(bean.user_avatar, holder1.avatar);
                    }
                    // A missing or empty channel name falls back to the fixed label "精选".
                    if (bean.channel_name != null && !TextUtils.isEmpty(bean.channel_name)) {
                        holder1.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.channel_name)));
                    } else {
                        holder1.channelName.setText(UiUtils.toDisplayText("精选"));
                    }

                    if (null != holder1.timeText) {
                        holder1.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(bean.story_create_time)));
                    }
                    // Only the first comma-separated tag is shown and searched; e.g. story_tag
                    // "a,b" shows "#a" and a tap opens SearchActivity with key "a". With no tag,
                    // the text is cleared and the listener is removed so a reused row does not
                    // keep an old search.
                    if (null != holder1.tagText && bean.story_tag != null && !"".equals(bean.story_tag)) {
                        holder1.tagText.setText(UiUtils.toDisplayText("#" + bean.story_tag.split(",")[0]));
                        holder1.tagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Map<String, String> args = new HashMap<>();
                                args.put("key", bean.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, args);
                            }
                        });
                    } else {
                        holder1.tagText.setText(UiUtils.toDisplayText(""));
                        holder1.tagText.setOnClickListener(null);
                    }
                    // Opens the author's page with id, name and avatar. Any exception while
                    // building the arguments or starting the activity is printed and the tap does
                    // nothing.
                    holder1.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Map<String, String> args = new HashMap<>();
                            try {
                                args.put("id", UserManager.toText(Integer.valueOf(bean.user_id)));
                                args.put("name", UserManager.toText(bean.user_nickname));
                                args.put("cover", UserManager.toText(bean.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, args);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Binds exactly like storyType, since both use the same layout and the same holder
            // views.
            case storyTypeAlt:

                try {
                    UserManager.setAverageColor(bean.gallery_cover_ave, holder1.gifCover);
                    UserManager.setAverageColor(bean.gallery_cover_ave, holder1.coverImage);

                    if (holder1.coverImage != null) {
                        if (!TextUtils.isEmpty(bean.item_cover_url) && bean.item_cover_url.contains(".gif")) {
                            holder1.gifCover.setVisibility(View.VISIBLE);
                            ImageLoader.loadGif(bean.item_cover_url, holder1.coverImage, bean.gif_image, holder1.gifCover);
                        } else {
                            holder1.gifCover.setVisibility(View.GONE);
                            ImageLoader.load(bean.item_cover_url, holder1.coverImage);
                        }
                    }

                    if (TextUtils.isEmpty(bean.story_title)) {
                        holder1.title.setVisibility(View.GONE);
                        holder1.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.title.setVisibility(View.VISIBLE);
                        holder1.title.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.story_title)));
                    }
                    if (TextUtils.isEmpty(bean.description)) {
                        holder1.description.setVisibility(View.GONE);
                        holder1.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.description.setVisibility(View.VISIBLE);
                        holder1.description.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.description)));
                    }
                    if (holder1.avatar != null) {
                        ImageLoader.load(bean.user_avatar, holder1.avatar);
                    }
                    if (bean.channel_name != null && !TextUtils.isEmpty(bean.channel_name)) {
                        holder1.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.channel_name)));
                    } else {
                        holder1.channelName.setText(UiUtils.toDisplayText("精选"));
                    }
                    if (null != holder1.timeText) {
                        holder1.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(bean.story_create_time)));
                    }

                    if (null != holder1.tagText && bean.story_tag != null && !"".equals(bean.story_tag)) {
                        holder1.tagText.setText(UiUtils.toDisplayText("#" + bean.story_tag.split(",")[0]));

                        holder1.tagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Map<String, String> args = new HashMap<>();
                                args.put("key", bean.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, args);
                            }
                        });
                    } else {

                        holder1.tagText.setText(UiUtils.toDisplayText(""));
                        holder1.tagText.setOnClickListener(null);
                    }

                    holder1.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Map<String, String> args = new HashMap<>();
                            try {
                                args.put("id", UserManager.toText(Integer.valueOf(bean.user_id)));
                                args.put("name", UserManager.toText(bean.user_nickname));
                                args.put("cover", UserManager.toText(bean.user_avatar));

                                UiUtils.startActivity(AccountHomeActivity_reverse.class, args);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case galleryType:

                try {
                    // Gallery cards hand the image list to ItemGallery, have no avatar or author
                    // link, and otherwise bind title, description, channel, time and tag like
                    // stories.
                    imageList = bean.story_image_list;
                    if (holder1.gallery != null) {
                        holder1.gallery.setData(bean.story_image_list);
                    }
                    if (TextUtils.isEmpty(bean.story_title)) {
                        holder1.title.setVisibility(View.GONE);
                        holder1.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.title.setVisibility(View.VISIBLE);
                        holder1.title.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.story_title)));
                    }
                    if (TextUtils.isEmpty(bean.description)) {
                        holder1.description.setVisibility(View.GONE);
                        holder1.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.description.setVisibility(View.VISIBLE);
                        holder1.description.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.description)));
                    }

                    if (bean.channel_name != null && !TextUtils.isEmpty(bean.channel_name)) {
                        holder1.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.channel_name)));
                    } else {
                        holder1.channelName.setText(UiUtils.toDisplayText("精选"));
                    }

                    if (null != holder1.timeText) {
                        holder1.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(bean.story_create_time)));
                    }
                    if (null != holder1.tagText && bean.story_tag != null && !"".equals(bean.story_tag)) {
                        holder1.tagText.setText(UiUtils.toDisplayText("#" + bean.story_tag.split(",")[0]));
                        holder1.tagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Map<String, String> args = new HashMap<>();
                                args.put("key", bean.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, args);
                            }
                        });
                    } else {

                        holder1.tagText.setText(UiUtils.toDisplayText(""));
                        holder1.tagText.setOnClickListener(null);
                    }
                } catch (Exception e) {
                }
                break;
            case videoType:
                try {
                    if (holder1.videoView != null) {
                        String videoUrl;
                        // A null video_url is passed on as "", so the view always receives a
                        // string.
                        if (TextUtils.isEmpty(bean.video_url)) {
                            videoUrl = "";
                        } else {
                            videoUrl = bean.video_url;
                        }
                        holder1.videoView.setVideoUrl(videoUrl, bean.item_cover_url, StringUtils.normalize(bean.channel_name));

                        // Lengths of 0 or less clear the time tag.
                        if (bean.video_total_time > 0) {
                            String time;
                            // Under a minute shows zero minutes, e.g. 45 gives "0’45”".
                            if (bean.video_total_time < 60) {
                                time = "0’" + bean.video_total_time % 60 + "”";
                            } else {
                                // Seconds are not zero-padded: 125 gives "2’5”" and 600 gives
                                // "10’0”".
                                time = bean.video_total_time / 60 + "’" + bean.video_total_time % 60 + "”";
                            }
                            holder1.videoView.setTimeTag(time);
                        } else {
                            holder1.videoView.setTimeTag("");
                        }

                    }

                    UserManager.setAverageColor(bean.gallery_cover_ave, holder1.videoView.getCover());

                    if (TextUtils.isEmpty(bean.story_title)) {
                        holder1.title.setVisibility(View.GONE);
                        holder1.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.title.setVisibility(View.VISIBLE);
                        holder1.title.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.story_title)));
                    }

                    if (bean.channel_name != null && !TextUtils.isEmpty(bean.channel_name)) {
                        holder1.channelName.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.channel_name)));
                    } else {
                        holder1.channelName.setText(UiUtils.toDisplayText("精选"));
                    }

                    if (holder1.avatar != null) {
                        ImageLoader.load(bean.user_avatar, holder1.avatar);
                    }

                    if (null != holder1.timeText) {
                        holder1.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(bean.story_create_time)));
                    }

                    if (null != holder1.tagText && bean.story_tag != null && !"".equals(bean.story_tag)) {
                        holder1.tagText.setText(UiUtils.toDisplayText("#" + bean.story_tag.split(",")[0]));
                        holder1.tagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Map<String, String> args = new HashMap<>();
                                args.put("key", bean.story_tag.split(",")[0]);
                                UiUtils.startActivity(SearchActivity.class, args);
                            }
                        });
                    } else {
                        holder1.tagText.setText(UiUtils.toDisplayText(""));
                        holder1.tagText.setOnClickListener(null);
                    }

                    holder1.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Map<String, String> args = new HashMap<>();
                            try {
                                args.put("id", UserManager.toText(Integer.valueOf(bean.user_id)));
                                args.put("name", UserManager.toText(bean.user_nickname));
                                args.put("cover", UserManager.toText(bean.user_avatar));
                                UiUtils.startActivity(AccountHomeActivity_reverse.class, args);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    if (TextUtils.isEmpty(bean.description)) {
                        holder1.description.setVisibility(View.GONE);
                        holder1.description.setText(UiUtils.toDisplayText(""));
                    } else {
                        holder1.description.setVisibility(View.VISIBLE);
                        holder1.description.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.description)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Topic cards show only a cover and title; the whole row opens the subject, set after
            // the switch.
            case topicType:
                try {

                    ImageLoader.load(bean.item_cover_url, holder1.topicCover);
                    holder1.topicTitle.setText(UiUtils.toDisplayText(StringUtils.normalize(bean.item_title)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case topicListType:

                // Rebuilds the child rows on every bind, since a recycled holder may still hold
                // rows from another item.
                final List<HomeListBeanV2.DataEntity> subjectItems = bean.subject_items;
                holder1.topicList.removeAllViews();
                for (int i = 0; i < subjectItems.size(); i++) {
                    // Each listener captures its own copy of the index, so it opens the subject of
                    // its own row.
                    final int j = i;
                    View topicItem = View.inflate(UiUtils.getContext(), R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView topicImage = (SimpleDraweeView) topicItem.findViewById(R.id.topicItem_image);
                    YT_TextView topicInfoTitle = (YT_TextView) topicItem.findViewById(R.id.topicItem_info_title);
                    YT_TextView topicInfo1 = (YT_TextView) topicItem.findViewById(R.id.topicItem_info_1);
                    YT_TextView topicInfo2 = (YT_TextView) topicItem.findViewById(R.id.topicItem_info_2);
                    YT_TextView item_time = (YT_TextView) topicItem.findViewById(R.id.item_time);
                    ImageLoader.load(subjectItems.get(i).item_cover_url, topicImage);
                    topicInfoTitle.setText(UiUtils.toDisplayText(StringUtils.normalize(subjectItems.get(i).item_title)));
                    item_time.setText(UiUtils.toDisplayText(UserManager.formatTime(subjectItems.get(i).update_time)));
                    if (TextUtils.isEmpty(subjectItems.get(i).item_description)) {
                        topicInfo1.setVisibility(View.GONE);
                        topicInfo2.setVisibility(View.GONE);
                    } else {
                        topicInfo1.setVisibility(View.VISIBLE);
                        // 第一行放不下的部分显示在第二个文本框中
                        String info = TextMeasure.getOverflowText(topicInfo1, StringUtils.normalize(subjectItems.get(i).item_description), topicImage.getLayoutParams().width - UiUtils.getDimensionPixelSize(R.dimen.base45dp));
                        info = StringUtils.normalize(info);
                        // When the description fits on the first line the remainder is empty and
                        // the second line is hidden.
                        if (TextUtils.isEmpty(info)) {
                            topicInfo2.setVisibility(View.GONE);
                        } else {
                            topicInfo2.setVisibility(View.VISIBLE);
                            topicInfo2.setText(UiUtils.toDisplayText(info));
                        }
                    }

                    // Each child row opens its own subject; the list row as a whole gets no
                    // listener.
                    topicItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserManager.openSubject(subjectItems.get(j).subject_url, subjectItems.get(j).item_title, subjectItems.get(j).item_cover_url, subjectItems.get(j).item_id + "");
                        }
                    });
                    holder1.topicList.addView(topicItem);
                }
                break;
            default:
                break;
        }

        // Topic rows open their subject, topic-list rows rely on their children's listeners, and
        // every other type opens either a web page or the story detail.
        if (viewType == topicType) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserManager.openSubject(bean.subject_url, bean.item_title, bean.item_cover_url, bean.item_id + "");
                }
            });
        } else if (viewType == topicListType) {

        } else {
            // activity_url, when set, takes precedence over the story detail screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean != null) {
                        if (null != bean.activity_url && !TextUtils.isEmpty(bean.activity_url)) {
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(bean.activity_url);
                            intent.putExtra("isstory", true);
                            intent.putExtra("title", bean.story_title);
                            // The flag lets the start succeed even when the context from
                            // UiUtils.getContext() is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        } else {
                            // The detail screen gets the tapped story plus the ids of every loaded
                            // story, so it can page through the same list.
                            Intent intent = new Intent();
                            intent.putExtra("storyId", "" + bean.story_id);
                            intent.putExtra("storyTitle", "" + bean.story_title);
                            intent.putExtra("userNickname", "" + bean.user_nickname);
                            intent.putExtra("isStoryList",true);

                            StringBuilder sb = new StringBuilder();

                            // Collects the ids of all loaded items except topics (item_type 6) and
                            // topic lists (item_type 7), each followed by a comma: ids 5 and 8 give "5,8,".
                            for (int i = 0; i < listData.size(); i++) {
                                if (listData.get(i).item_type != topicType && listData.get(i).item_type != topicListType) {
                                    sb.append(listData.get(i).story_id + ",");
                                }
                            }
                            intent.putExtra("storyIdList", sb.toString());
                            // limit and style let the detail screen ask for more of the same
                            // channel with the same page size.
                            intent.putExtra("limit", limit);
                            intent.putExtra("style", style);
                            UiUtils.startActivityWithIntent(DetailActivity_revise.class, intent);
                        }
                    }
                }
            });
        }

        // Prefetches once more than start items are loaded and a row within the last five is
        // bound; e.g. with 20 items, positions 15 to 19 call loadMore, whose flag drops repeat
        // calls.
        if (listData.size() > start && position >= listData.size() - 5) {
            loadMore();
        }
        return false;
    }

    /**
     * Pull-to-refresh entry point: clears the in-flight flag so a stuck page request can't block
     * paging, then reloads the first page.
     */
    @Override
    public void refresh() {
        showLoading();
        enabled = false;
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(true);
        }
        loadData();
    }

    /**
     * Scrolls to the row after position, or to position itself when it is the last index; e.g.
     * with 20 items, 5 scrolls to 6 and 19 stays at 19. Negative or too-large positions and a null
     * list do nothing.
     */
    public void scrollToNext(final int position) {
        if (position <= -1 || listData == null || position >= listData.size()) {
            return;
        } else if (position == listData.size() - 1) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.smoothScrollToPosition(position + 1);
        }
    }

    /**
     * Stops the last video that started, ends the refresh spinner and clears the in-flight flag.
     */
    public void stopPlayback() {
        if (playingVideoView != null)
            playingVideoView.resetView();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        enabled = false;
    }

    /**
     * Holds the views of every card type; only the fields for the type in the item view's tag are
     * looked up, and the others stay null.
     */
    public class ChoiceRecommentListViewHolder extends ViewHolder {
        public SimpleDraweeView coverImage,gifCover;
        public View userLayout;
        public TextView description, title, tagText, channelName, timeText;
        public SimpleDraweeView avatar;
        public ItemGallery gallery;
        public ItemVideoView videoView;

        /**
         * Topic fields are private but still read by bindItem, which Java allows from the outer
         * class.
         */
        private SimpleDraweeView topicCover;
        private TextView topicTitle, topicTag;
        private LinearLayout topicList;

        public ChoiceRecommentListViewHolder(View itemView) {
            super(itemView);
            // White is the default background; bindItem makes it transparent on rows it animates.
            itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
            switch ((int) itemView.getTag()) {
                case storyType:
                    coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifCover=(SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    channelName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    userLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case storyTypeAlt:
                    coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifCover=(SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    channelName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    userLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case galleryType:
                    gallery = (ItemGallery) itemView.findViewById(R.id.home_itemGallery);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    channelName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    break;
                case videoType:
                    videoView = (ItemVideoView) itemView.findViewById(R.id.home_itemVideoView);
                    // Registers each video view with the adapter-wide playingVideoView, so
                    // starting one resets the one playing before.
                    videoView.setOnPlayListener(new OnPlayListener() {
                        @Override
                        public void onPlay(ItemVideoView view) {
                            if (playingVideoView != null)
                                playingVideoView.resetView();
                            playingVideoView = view;
                        }

                    });
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    channelName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    userLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case topicType:
                    topicCover = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                    topicTitle = (TextView) itemView.findViewById(R.id.topicItem_info_title);
                    topicTag = (TextView) itemView.findViewById(R.id.tv_topic);
                    // The topic label is fixed text set once when the holder is made, not on each
                    // bind.
                    topicTag.setText(UiUtils.toDisplayText("- 专题 -"));
                    break;
                case topicListType:
                    topicList = (LinearLayout) itemView.findViewById(R.id.ll_topic);
                    break;
                default:
                    break;
            }
        }
    }
}
