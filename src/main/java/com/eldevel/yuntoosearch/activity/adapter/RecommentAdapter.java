/*
 * Feeds a RecyclerView with home-channel cards (gif, story, gallery, video, topic and topic list)
 * fetched page by page from the channel endpoints. A refresh, started by onRetry, replaces
 * dataList with the first page and sets loadOffset, and only after that can loadMore append later
 * pages; bindItem also calls loadMore as the user nears the end of the list. getDataItemType turns
 * each entry's item_type into a view type, createItemView inflates the matching layout, and the
 * inner holder looks up the views for that type. bindItem fills those views and wires clicks to
 * the profile, search, web and detail screens. The adapter also keeps at most one video playing
 * and animates the top padding of newly reached rows.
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
import com.eldevel.yuntoosearch.event.StringListHolder;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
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

public class RecommentAdapter extends BaseRecyclerViewAdapter  {

    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;

    /**
     * Offset of the next page to request. It starts at 0, which keeps loadMore idle until a
     * refresh sets it to pageStart. Each successful page then adds pageLimit, so with the defaults
     * the requests go to offsets 10, 20, 30 and so on.
     */
    private int loadOffset = 0;
    /**
     * Number of items asked for per appended page; also passed to the detail screen as "limit".
     */
    private int pageLimit = 10;
    /**
     * Size of the first page a refresh requests. It is also the threshold that loadMore
     * (loadOffset must reach it) and bindItem (the list must exceed it) check before fetching
     * more.
     */
    private int pageStart = 10;
    /**
     * Backing list for every adapter position. A refresh replaces the whole reference, while
     * loadMore appends to it; getDataItemType and bindItem index it directly by position.
     */
    public List<HomeListBeanV2.DataEntity> dataList = new ArrayList<>();
    public RefreshLayout2 refreshLayout;

    /**
     * View-type codes that equal the server's item_type values, so getDataItemType maps one onto
     * the other unchanged. No code 5 is defined.
     */
    private final int typeGif = 1;
    private final int typeStory = 2;
    private final int typeGallery = 3;
    private final int typeVideo = 4;
    /**
     * When true, each appended page also posts the story ids from the old loadOffset to the end of
     * dataList as a StringListHolder event tagged -1.
     */
    private boolean postEvents = false;
    private final int typeTopic = 6;
    private final int typeTopicList = 7;

    /**
     * Last position above 1 that was bound; a row bound at a higher position gets the slide-in
     * padding animation.
     */
    private int lastPosition = 1;

    /**
     * Channel id placed in both endpoint URLs and passed to the detail screen as "style". The
     * values "1" and "3" also choose the preference key under which the refresh response is
     * cached.
     */
    private String channelType;
    private int selectedIndex = -1;
    /**
     * The video view that most recently reported playback. It is shared by all video holders, so
     * starting one video can reset another.
     */
    private ItemVideoView playingView;
    /**
     * Appends the next page of the channel. Three guards run in order: loadOffset must have
     * reached pageStart (true only after a refresh), dataList must exist, and enabled must be
     * false. enabled acts as an in-flight flag, so overlapping bind calls send only one request;
     * onError and saveJson clear it, but onSuccess does not. On success, the page is added,
     * loadOffset grows by pageLimit and the new range is announced. A failed page calls
     * setLoadMoreEnabled(true) and hides the footer.
     */
    @Override
    protected void loadMore() {
        Logger.debug("当前进入了loadMore方法");
        Logger.debug("当前LoadMore  offset" + loadOffset + "  start" + pageStart + "  limit" + pageLimit + " isLoadMore" + enabled);
        if (loadOffset >= pageStart) {
            if (dataList == null) {
                Logger.debug("当前listData为空");
                setLoadMoreEnabled(true);
                return;
            }
            if (enabled) {
                Logger.debug("没有进入到网络请求的方法中");
                return;
            } else {
                enabled = true;
            }
            loadMoreEnabled = false;
            Logger.debug("进入了网络请求的方法中");
            // The footer is shown only while the adapter has a RecyclerView.
            if (footView != null && recyclerView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // Uses the list URL, not the refresh URL, with offset loadOffset and limit pageLimit.
            // Right after a refresh that means offset 10, limit 10.
            HttpClient.request(buildChannelUrl(channelType), RecommentAdapter.class, RequestParams.create(loadOffset + "", pageLimit + ""), new HomeListBeanV2Parser(), new HttpClient.Callback() {
                @Override
                public void onSuccess(Object data) {

                    try {
                        final HomeListBeanV2 result = (HomeListBeanV2) data;
                        // A page is accepted only when success is 1 and data is non-null and
                        // non-empty. An empty page takes the else branch like a failed one.
                        if (1 == result.success && result.data != null && !result.data.isEmpty()){
                            (dataList).addAll(result.data);
                            Logger.debug("当前执行了添加数据的方法");
                            Logger.debug("当前添加后的集合大小"+dataList.size());
                            if (postEvents) {
                                List<String> storyList = new ArrayList<String>();
                                // The loop starts at loadOffset, which still holds the old offset
                                // because it is advanced only below. For offset 10 it collects the
                                // ids from index 10 onward, which is exactly the page just added.
                                for (int i = loadOffset; i < dataList.size(); i++) {
                                    storyList.add(dataList.get(i).story_id + "");
                                }
                                EventBus.getDefault().post(new StringListHolder(storyList, -1));
                            }
                            // Advanced only after an accepted page, so a rejected or failed
                            // request asks for the same offset again next time.
                            loadOffset += pageLimit;
                            notifyItemRangeInserted(dataList.size() - result.data.size() + 1, result.data.size());
                        }else {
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
                public void onError(String message) {
                    // Clearing the flag lets the next bind near the end of the list request the
                    // same page again.
                    enabled = false;
                    Logger.error(message);
                    setLoadMoreEnabled(true);
                }

                @Override
                public void saveJson(String json) {
                    // Clears the in-flight flag. onSuccess leaves it set, so this callback is what
                    // allows the next page to be requested.
                    enabled = false;
                }
            });
        }
    }

    /**
     * Every inflated item view is wrapped in the same holder class, which picks its child views by
     * the view type stored in the view's tag.
     */
    @Override
    protected BaseRecyclerViewAdapter.ViewHolder wrapViewHolder(View view) {
        return new ChoiceRecommentListViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        // Each of the six codes has its own card layout, inflated through UiUtils.
        switch (viewType) {
            case typeGif:
                view = UiUtils.inflate( R.layout.item_home_image_card_gif);
                break;
            case typeStory:
                view = UiUtils.inflate( R.layout.item_home_image_card_story);
                break;
            case typeGallery:
                view = UiUtils.inflate( R.layout.item_home_image_card_gallery);
                break;
            case typeVideo:
                view = UiUtils.inflate( R.layout.item_home_image_card_video);
                break;
            case typeTopic:
                view = UiUtils.inflate( R.layout.item_home_image_card_topic);
                break;
            case typeTopicList:
                view = UiUtils.inflate( R.layout.item_home_image_card_topic_list);
                break;

        }
        return view;
    }
    //判断当前返回的数据类型
    @Override
    protected int getDataItemType(int i) {
        // Returns the entry's item_type as the view type when it matches one of the six codes; for
        // example, item_type 4 yields typeVideo. Any other value, 5 included, yields -1, and so
        // does a null list.
        int itemType = -1;
        if (dataList == null) {
            itemType = -1;
        } else {
            HomeListBeanV2.DataEntity item = dataList.get(i);
            switch (item.item_type) {
                case typeGif:
                    itemType = typeGif;
                    break;
                case typeStory:
                    itemType = typeStory;
                    break;
                case typeGallery:
                    itemType = typeGallery;
                    break;
                case typeVideo:
                    itemType = typeVideo;
                    break;
                case typeTopic:
                    itemType = typeTopic;

                    break;
                case typeTopicList:
                    itemType = typeTopicList;
                    break;
                default:
                    itemType = -1;
            }
        }
        return itemType;
    }

    @Override
    public int getDataCount() {
        // A null list reads as zero items.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Resets a video that is still playing when its card leaves the window. It also zeroes the top
     * padding, so a holder detached in the middle of the slide-in animation is not reused with
     * leftover padding. The view type is read from the item view's tag, which the cast requires to
     * be an Integer.
     */
    public void detachHolder(BaseRecyclerViewAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ChoiceRecommentListViewHolder) {
            ChoiceRecommentListViewHolder choiceHolder = (ChoiceRecommentListViewHolder) holder;
            int type = (Integer) choiceHolder.itemView.getTag();
            if (type == typeVideo && choiceHolder.videoView != null && choiceHolder.videoView.isPlay()) {
                choiceHolder.videoView.resetView();
            }
        }
        holder.itemView.setPadding(0, 0, 0, 0);
    }
    /**
     * Refresh endpoint: the base URL, then v2/home/channel/, the channel id and refresh/. Only the
     * first-page load uses it.
     */
    private String buildRefreshUrl(String channelType) {
        return ApiConfig.baseUrl + "v2/home/channel/" + channelType + "/refresh/";
    }

    /**
     * List endpoint: the same path without refresh/. loadMore uses it for every later page.
     */
    private String buildChannelUrl(String channelType) {
        return ApiConfig.baseUrl + "v2/home/channel/" + channelType + "/";
    }


    @Override
    protected boolean bindItem(final BaseRecyclerViewAdapter.ViewHolder holder, int i, int viewType) {
        // Fills the card at position i according to its view type, then sets the whole-card click.
        // When the list is past the first page and i is within the last five entries, it asks
        // loadMore for the next page. For example, with 20 entries, binding any of positions 15 to
        // 19 calls loadMore, and its enabled flag keeps this to a single request.
        final ChoiceRecommentListViewHolder choiceHolder = (ChoiceRecommentListViewHolder) holder;
        // A row bound beyond lastPosition starts with base100dp of top padding, which animates
        // down to 0 over 1000 ms so the row slides up into place. Positions 0 and 1 never animate,
        // because lastPosition starts at 1.
        if (i > lastPosition) {
            holder.itemView.setPadding(0, UiUtils.getDimension( R.dimen.base100dp), 0, 0);
            ValueAnimator ps = ValueAnimator.ofInt(UiUtils.getDimension( R.dimen.base100dp), 0).setDuration(1000);
            ps.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, animatedValue, 0, 0);
                }
            });
            ps.start();
        }
        // The mark follows the highest bound position, so rows shown before do not animate again
        // after scrolling back up.
        if (i > lastPosition) {
            lastPosition = i;
        }
        final HomeListBeanV2.DataEntity entity = dataList.get(i);
        switch (viewType) {
            case typeGif:
                try {
                    // Gif cards always show the gif overlay and load the cover and gif_image
                    // together through loadGif. The gallery_cover_ave colour is applied to both
                    // images first.
                    UserManager.setAverageColor(entity.gallery_cover_ave,choiceHolder.gifImage);
                    UserManager.setAverageColor(entity.gallery_cover_ave,choiceHolder.coverImage);
                    if (choiceHolder.coverImage!=null){
                        choiceHolder.gifImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadGif(entity.item_cover_url, choiceHolder.coverImage, entity.gif_image, choiceHolder.gifImage);
                    }
                    // Each text view is both shown or hidden and cleared when its field is empty.
                    // Holders are reused, so otherwise they would keep a previous entry's text or
                    // visibility.
                    if (TextUtils.isEmpty(entity.story_title)){
                        choiceHolder.title.setVisibility(View.GONE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(""));
                    }else {
                        choiceHolder.title.setVisibility(View.VISIBLE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)){
                        choiceHolder.description.setVisibility(View.GONE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(""));

                    }else {
                        choiceHolder.description.setVisibility(View.VISIBLE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }
                    choiceHolder.userName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.user_nickname)));
                    if (choiceHolder.avatar != null) {
                        ImageLoader.load(entity.user_avatar, choiceHolder.avatar);
                    }
                    if (choiceHolder.timeText!=null){
                        choiceHolder.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    // Opens the author's profile with id, name and cover. Any exception while
                    // building the map, such as an id that Integer.valueOf cannot read, is printed
                    // and the tap opens nothing.
                    choiceHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", UserManager.toText(Integer.valueOf(entity.user_id)));
                                map.put("name", UserManager.toText(entity.user_nickname));
                                map.put("cover", UserManager.toText(entity.user_avatar));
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
            case typeStory:
                try {
                    UserManager.setAverageColor(entity.gallery_cover_ave, choiceHolder.gifImage);
                    UserManager.setAverageColor(entity.gallery_cover_ave, choiceHolder.coverImage);

                    if (choiceHolder.coverImage != null) {
                        // Only a cover URL containing ".gif" takes the animated path. For example,
                        // ".../a.gif" goes through loadGif with the overlay shown, while
                        // ".../a.jpg" hides the overlay and loads a still image.
                        if (!TextUtils.isEmpty(entity.item_cover_url) && entity.item_cover_url.contains(".gif")){
                            choiceHolder.gifImage.setVisibility(View.VISIBLE);
                            ImageLoader.loadGif(entity.item_cover_url, choiceHolder.coverImage, entity.gif_image, choiceHolder.gifImage);
                        } else {
                            choiceHolder.gifImage.setVisibility(View.GONE);
                            ImageLoader.load(entity.item_cover_url, choiceHolder.coverImage);
                        }
                    }

                    if (TextUtils.isEmpty(entity.story_title)) {
                        choiceHolder.title.setVisibility(View.GONE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        choiceHolder.title.setVisibility(View.VISIBLE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        choiceHolder.description.setVisibility(View.GONE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(""));

                    } else {
                        choiceHolder.description.setVisibility(View.VISIBLE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }
                    // 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤
                    if (choiceHolder.avatar != null) {
                        ImageLoader.load(entity.user_avatar, choiceHolder.avatar);
                    }
                    choiceHolder.userName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.user_nickname)));
                    //  时间 ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲
                    if (choiceHolder.timeText!=null){
                        choiceHolder.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    //  标签 🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖
                    if (choiceHolder.tagText!=null){
                        // Only the first comma-separated tag is shown and searched. For example,
                        // "travel,food" displays "#travel", and a tap opens SearchActivity with
                        // key "travel".
                        if (entity.story_tag == null || "".equals(entity.story_tag)) {
                            choiceHolder.tagText.setText(UiUtils.toDisplayText(""));
                            choiceHolder.tagText.setOnClickListener(null);
                        }else {
                            choiceHolder.tagText.setText(UiUtils.toDisplayText("#" + entity.story_tag.split(",")[0]));
                            choiceHolder.tagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, map);
                                }
                            });

                        }
                    }
                    //🔖 用户名称 👤 用户头像👤 用户方框 跳转用户空间 📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦
                    choiceHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", UserManager.toText(Integer.valueOf(entity.user_id)));
                                map.put("name", UserManager.toText(entity.user_nickname));
                                map.put("cover", UserManager.toText(entity.user_avatar));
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
                    // Gallery cards hand the whole story_image_list to ItemGallery. They have no
                    // avatar or profile click, and an exception in this branch is caught without
                    // any output.
                    imageList = entity.story_image_list;
                    if (choiceHolder.gallery != null) {
                        choiceHolder.gallery.setData(entity.story_image_list);
                    }
                    if (TextUtils.isEmpty(entity.story_title)) {
                        choiceHolder.title.setVisibility(View.GONE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        choiceHolder.title.setVisibility(View.VISIBLE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        choiceHolder.description.setVisibility(View.GONE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(""));

                    } else {
                        choiceHolder.description.setVisibility(View.VISIBLE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }
                    choiceHolder.userName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.user_nickname)));
                    //  时间 ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲
                    if (choiceHolder.timeText!=null){
                        choiceHolder.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    //  标签 🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖
                    if (choiceHolder.tagText!=null){
                        if (entity.story_tag == null || "".equals(entity.story_tag)) {
                            choiceHolder.tagText.setText(UiUtils.toDisplayText(""));
                            choiceHolder.tagText.setOnClickListener(null);
                        } else {
                            choiceHolder.tagText.setText(UiUtils.toDisplayText("#" + entity.story_tag.split(",")[0]));
                            choiceHolder.tagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, map);
                                }
                            });
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case typeVideo:
                try {
                    if (choiceHolder.videoView != null) {
                        String videoUrl = entity.video_url;
                        // A missing video URL is turned into "" before it reaches the view,
                        // alongside the cover URL.
                        videoUrl = TextUtils.isEmpty(videoUrl) ? "" : videoUrl;
                        choiceHolder.videoView.setVideoUrl(videoUrl, entity.item_cover_url);
                        // video_total_time is treated as seconds and shown as minutes’seconds”
                        // without zero padding. For example, 125 gives "2’5”" and 45 gives
                        // "0’45”"; 0 or less gives an empty tag.
                        if (entity.video_total_time > 0) {
                            String timeTag;
                            if (entity.video_total_time >= 60) {
                                timeTag = (entity.video_total_time / 60) + "’" + entity.video_total_time % 60 + "”";
                            } else {
                                timeTag = "0’" + entity.video_total_time % 60 + "”";
                            }
                            choiceHolder.videoView.setTimeTag(timeTag);
                        } else {
                            choiceHolder.videoView.setTimeTag("");
                        }
                    }
                    UserManager.setAverageColor(entity.gallery_cover_ave, choiceHolder.videoView.getCover());
                    if (TextUtils.isEmpty(entity.story_title)) {
                        choiceHolder.title.setVisibility(View.GONE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(""));
                    } else {
                        choiceHolder.title.setVisibility(View.VISIBLE);
                        choiceHolder.title.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    }
                    if (TextUtils.isEmpty(entity.description)) {
                        choiceHolder.description.setVisibility(View.GONE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(""));

                    } else {
                        choiceHolder.description.setVisibility(View.VISIBLE);
                        choiceHolder.description.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.description)));
                    }
                    // 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤 👤
                    choiceHolder.userName.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.user_nickname)));
                    if (choiceHolder.avatar != null) {
                        ImageLoader.load(entity.user_avatar, choiceHolder.avatar);
                    }
                    //  时间 ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲ ⏲
                    if (choiceHolder.timeText!=null){
                        choiceHolder.timeText.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.story_create_time)));
                    }
                    //  标签 🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖🔖
                    if (choiceHolder.tagText!=null){
                        if (entity.story_tag == null || "".equals(entity.story_tag)) {
                            choiceHolder.tagText.setText(UiUtils.toDisplayText(""));
                            choiceHolder.tagText.setOnClickListener(null);
                        } else {
                            choiceHolder.tagText.setText(UiUtils.toDisplayText("#" + entity.story_tag.split(",")[0]));
                            choiceHolder.tagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("key", entity.story_tag.split(",")[0]);
                                    UiUtils.startActivity(SearchActivity.class, map);
                                }
                            });

                        }
                    }
                    //🔖 用户名称 👤 用户头像👤 用户方框 跳转用户空间 📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦📦
                    choiceHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", UserManager.toText(Integer.valueOf(entity.user_id)));
                                map.put("name", UserManager.toText(entity.user_nickname));
                                map.put("cover", UserManager.toText(entity.user_avatar));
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
                    // Topic cards read the item_* fields and update_time rather than the story
                    // fields.
                    ImageLoader.load(entity.item_cover_url, choiceHolder.topicImage);
                    choiceHolder.topicTitle.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.item_title)));
                    choiceHolder.topicTime.setText(UiUtils.toDisplayText(UserManager.formatTime(entity.update_time)));
                    if (TextUtils.isEmpty(entity.item_description)) {
                        choiceHolder.topicDesc.setVisibility(View.GONE);
                        choiceHolder.topicSubDesc.setVisibility(View.GONE);
                    } else {
                        choiceHolder.topicDesc.setVisibility(View.VISIBLE);
                        // The description is fitted to the list's measured width minus base45dp.
                        // Whatever fitText returns goes into the second line, and that line is
                        // hidden when the result is empty.
                        String s = StringUtils.normalize(TextMeasure.fitText(choiceHolder.topicDesc, StringUtils.normalize(entity.item_description), recyclerView.getMeasuredWidth() - UiUtils.getDimension( R.dimen.base45dp)));
                        if (TextUtils.isEmpty(s)) {
                            choiceHolder.topicSubDesc.setVisibility(View.GONE);
                        } else {
                            choiceHolder.topicSubDesc.setVisibility(View.VISIBLE);
                            choiceHolder.topicSubDesc.setText(UiUtils.toDisplayText(s));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case typeTopicList:
                final List<HomeListBeanV2.DataEntity> subject_items = entity.subject_items;
                // The container is emptied first, because a reused holder still holds the rows of
                // its previous entry. One row is then inflated per subject item and added in
                // order.
                choiceHolder.topicContainer.removeAllViews();
                for (int j = 0; j < subject_items.size(); j++) {

                    View layout = View.inflate(UiUtils.getContext(), R.layout.item_home_image_card_topic_list_item, null);
                    SimpleDraweeView image = (SimpleDraweeView) layout.findViewById(R.id.topicItem_image);
                    YT_TextView title = (YT_TextView) layout.findViewById(R.id.topicItem_info_title);
                    YT_TextView desc1 = (YT_TextView) layout.findViewById(R.id.topicItem_info_1);
                    YT_TextView desc2 = (YT_TextView) layout.findViewById(R.id.topicItem_info_2);
                    YT_TextView time = (YT_TextView) layout.findViewById(R.id.item_time);

                    ImageLoader.load(subject_items.get(j).item_cover_url, image);
                    title.setText(UiUtils.toDisplayText(StringUtils.normalize(subject_items.get(j).item_title)));
                    time.setText(UiUtils.toDisplayText(UserManager.formatTime(subject_items.get(j).update_time)));
                    if (TextUtils.isEmpty(subject_items.get(j).item_description)) {
                        desc1.setVisibility(View.GONE);
                        desc2.setVisibility(View.GONE);
                    } else {
                        desc1.setVisibility(View.VISIBLE);
                        String s = StringUtils.normalize(TextMeasure.fitText(desc1, StringUtils.normalize(subject_items.get(j).item_description), image.getLayoutParams().width - UiUtils.getDimension( R.dimen.base45dp)));
                        if (TextUtils.isEmpty(s)) {
                            desc2.setVisibility(View.GONE);
                        } else {
                            desc2.setVisibility(View.VISIBLE);
                            desc2.setText(UiUtils.toDisplayText(s));
                        }
                    }
                    // The index is copied to a final local so that each row's listener opens its
                    // own subject.
                    final int finalJ = j;
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserManager.openSubject(subject_items.get(finalJ).subject_url, subject_items.get(finalJ).item_title, subject_items.get(finalJ).item_cover_url, subject_items.get(finalJ).item_id + "");
                        }
                    });
                    choiceHolder.topicContainer.addView(layout);
                }
                break;
        }
        // Whole-card clicks: a topic opens its subject, and a topic list gets none because each of
        // its rows has its own listener. All other cards open either a web page or the story
        // detail.
        if (viewType == typeTopic) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.openSubject(entity.subject_url, entity.item_title, entity.item_cover_url, entity.item_id + "");
                }
            });
        } else if (viewType != typeTopicList){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity != null) {
                        // A non-empty activity_url opens WebViewActivity with the URL as the
                        // intent action, the story title, and FLAG_ACTIVITY_NEW_TASK, started from
                        // UiUtils.getContext().
                        if (entity.activity_url!=null&&!TextUtils.isEmpty(entity.activity_url)){
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(entity.activity_url);
                            intent.putExtra("isstory", true);
                            intent.putExtra("title", entity.story_title);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        }else {
                            // Otherwise the detail screen gets the tapped story and every loaded
                            // story id, each followed by a comma; for example, ids 5 and 8 give
                            // "5,8,". It also receives pageLimit and the channel id.
                            Intent intent = new Intent();
                            intent.putExtra("storyId", entity.story_id + "");
                            intent.putExtra("storyTitle", entity.story_title + "");
                            intent.putExtra("userNickname", entity.user_nickname + "");
                            intent.putExtra("isStoryList", true);
                            StringBuilder storyIdListBuilder = new StringBuilder();
                            for (int i = 0; i < dataList.size(); i++) {
                            	storyIdListBuilder.append(dataList.get(i).story_id+",");
                            }
                            intent.putExtra("storyIdList", storyIdListBuilder.toString());
                            intent.putExtra("limit", pageLimit);
                            intent.putExtra("style", channelType);
                            UiUtils.startActivityWithIntent(DetailActivity_revise.class,intent);
                        }
                    }
                }
            });
        }

        // The list must hold more than pageStart entries, so a first page of exactly 10 does not
        // trigger this. For that case, the refresh has already called loadMore itself.
        if (dataList.size() > pageStart && i >= dataList.size() - 5) {
            loadMore();
        }
        return false;
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Sends the RecyclerView detach callback through detachHolder, which calls the base
        // implementation and then does the video and padding cleanup.
        detachHolder((ViewHolder) holder);
    }

    /**
     * Holder shared by every card type. Only the fields belonging to the view type in the item
     * view's tag are looked up and the rest stay null, which is why bindItem null-checks the
     * optional views.
     */
    public class ChoiceRecommentListViewHolder extends BaseRecyclerViewAdapter.ViewHolder {

        public SimpleDraweeView coverImage;
        public SimpleDraweeView gifImage;
        public TextView description;
        public TextView title;
        public TextView userName;
        public SimpleDraweeView avatar;
        public View userLayout;
        public TextView timeText;
        public TextView tagText;
        public ItemGallery gallery;
        public ItemVideoView videoView;

        private SimpleDraweeView topicImage;
        private YT_TextView topicTitle;
        private YT_TextView topicDesc;
        private YT_TextView topicSubDesc;
        private YT_TextView topicTime;
        private LinearLayout topicContainer;

        public ChoiceRecommentListViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
            // The tag must already hold the view type as an Integer when the holder is built;
            // detachHolder reads the same tag later.
            int type = (Integer) itemView.getTag();
            switch (type) {
                case typeGif:
                    coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    userName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    userLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case typeStory:
                    coverImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                    gifImage = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv_gif1);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    userName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    userLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case typeGallery:
                    gallery = (ItemGallery) itemView.findViewById(R.id.home_itemGallery);
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    userName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    break;
                case typeVideo:
                    videoView = (ItemVideoView) itemView.findViewById(R.id.home_itemVideoView);
                    // Starting any video first resets the one stored in playingView, so at most
                    // one card plays at a time.
                    videoView.setOnPlayListener(new OnPlayListener() {
                        @Override
                        public void onPlay(ItemVideoView view) {
                            if (playingView != null) {
                                playingView.resetView();
                            }
                            playingView = view;
                        }
                    });
                    description = (TextView) itemView.findViewById(R.id.home_rl_item_tv);
                    title = (TextView) itemView.findViewById(R.id.home_rl_item_title);
                    userName = (TextView) itemView.findViewById(R.id.homeItemGalleryName);
                    avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    timeText = (TextView) itemView.findViewById(R.id.item_time);
                    tagText = (TextView) itemView.findViewById(R.id.homeItemStoryTag);
                    userLayout = itemView.findViewById(R.id.homeItemGalleryNameLayout);
                    break;
                case typeTopic:
                    topicImage = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                    topicTitle = (YT_TextView) itemView.findViewById(R.id.topicItem_info_title);
                    topicDesc = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
                    topicSubDesc = (YT_TextView) itemView.findViewById(R.id.topicItem_info_2);
                    topicTime = (YT_TextView) itemView.findViewById(R.id.item_time);

                    break;
                case typeTopicList:
                    topicContainer = (LinearLayout) itemView.findViewById(R.id.ll_topic);
                    break;
            }
        }

    }

    /**
     * Reloads the first page of the channel and caches the response for the home and video channels.
     */
    private synchronized void loadFirstPage() {
        // Shows the refresh spinner and hides the footer before the request goes out.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        Logger.debug("接口：" + buildRefreshUrl(channelType));
        // Asks the refresh URL for offset "0" and pageStart items, so a refresh always restarts
        // the list from the top.
        HttpClient.request(buildRefreshUrl(channelType), RecommentAdapter.class, RequestParams.create("0", pageStart + ""), new HomeListBeanV2Parser(), new HttpClient.Callback() {

            @Override
            public void onSuccess(Object data) {
                try {
                    final HomeListBeanV2 homeList = (HomeListBeanV2) data;
                    if (1== homeList.success) {
                        // The list reference is replaced rather than appended to, so items loaded
                        // before the refresh are dropped. loadOffset is then set to pageStart so
                        // that loadMore's first guard passes.
                        dataList = homeList.data;

                        if (dataList != null) {
                            loadOffset = pageStart;
                            // An empty list shows the no-data tip and skips the change
                            // notification.
                            if (dataList.size() == 0) {
                                showNoMore(UiUtils.getString( R.string.reloadTip_nodata));
                            } else {
                                // Once the first page is shown, loadMore is called at once to
                                // fetch the next page from offset pageStart.
                                notifyDataSetChanged();
                                loadMore();
                            }

                        } else {
                            showNoMore(UiUtils.getString( R.string.reloadTip_nodata));
                        }
                    } else {
                        // A success code other than 1 and a thrown exception both end with the
                        // footer visible and the no-data tip.
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        showNoMore(UiUtils.getString( R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    showNoMore(UiUtils.getString( R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String message) {
                // Network errors stop the spinner and show the reloadTip message rather than the
                // no-data one.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Logger.error(message);
                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                showNoMore(UiUtils.getString( R.string.reloadTip));
            }

            @Override
            public void saveJson(String json) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    footView.setVisibility(View.VISIBLE);
                }
                // Only channels "1" and "3" cache the raw refresh JSON, under CACHE_HOME_LIST and
                // CACHE_VIEDO_LIST respectively. Other channels cache nothing.
                if ("1".equals(channelType)) {
                    UserManager.getPreferences().edit().putString("CACHE_HOME_LIST", json).commit();
                } else if ("3".equals(channelType)) {
                    UserManager.getPreferences().edit().putString("CACHE_VIEDO_LIST", json).commit();
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // Restarts from the first page. It shows the loading state and clears the in-flight flag,
        // so an earlier request cannot block the loadMore that follows a successful refresh. It
        // then starts the spinner and calls the refresh.
        showLoading();
        enabled = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        loadFirstPage();
    }
}
