/*
 * Shows one hot-stories channel: a looping picture header, a first-ranked story card, then
 * ordinary story cards, with an empty footer used for status. The constructor installs the header
 * and footer and immediately fetches the refresh endpoint. A successful response fills the header
 * pictures, rankingName and stories and refreshes the list; errors, unsuccessful flags and empty
 * results leave the retry prompt instead, whose click reruns the request through onRetry. Binding
 * maps data position 0 to the top card and every later position to a story card.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.ChoiceHotListBean;
import com.eldevel.yuntoosearch.bean.parser.ChoiceHotListBeanParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.LoopViewPager_ChoiceHotImageList;
import com.eldevel.yuntoosearch.view.LoopViewPager_ChoiceImageList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceHotPagerListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Told finishLoading on every response, success or error; may be null.
     */
    private LoadingFooter pageCallback;
    /**
     * Types for the first story card and the rest; positive so they stay apart from the base's
     * negative fixed types.
     */
    private final int topType = 1;
    private final int storyType = 2;

    private String rankingName;

    /**
     * requestData runs last so the header and footer already exist when its callbacks use them.
     */
    public ChoiceHotPagerListAdapter(LoadingFooter pageCallback) {
        super();
        this.pageCallback = pageCallback;
        setHeadView(new LoopViewPager_ChoiceHotImageList(UiUtils.getContext()));
        setFootView(UiUtils.inflate(R.layout.nullview));
        requestData();
    }

    private String refreshUrl() {
        return ApiConfig.baseUrl + "v2/home/channel/2/refresh/";
    }

    /**
     * Each call posts a fresh request with empty parameters to the fixed refresh URL, and a
     * success replaces the story list rather than appending to it. saveJson is empty, so the raw
     * JSON is not kept.
     */
    private synchronized void requestData() {
        HttpClient.request(refreshUrl(), RequestParams.create(), new ChoiceHotListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void saveJson(String jsonString) {

                    }

                    @Override
                    public void onError(String error) {
                        if (pageCallback != null) {
                            pageCallback.finishLoading();
                        }
                        Logger.error(error);
                        showNoMore(UiUtils.getString(R.string.reloadTip));
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (pageCallback != null) {
                            pageCallback.finishLoading();
                        }
                        try {
                            ChoiceHotListBean choiceHotListBean = (ChoiceHotListBean) result;
                            // A success value other than 1 is handled like an empty result.
                            if (1 == choiceHotListBean.success) {
                                // Header pictures are set only while the header is still the
                                // looping pager installed by the constructor.
                                if (headView instanceof LoopViewPager_ChoiceHotImageList) {
                                    ((LoopViewPager_ChoiceHotImageList) headView).setData(choiceHotListBean.data.picture_pick);
                                }
                                rankingName = choiceHotListBean.data.hot_story.ranking_info.ranking_name;
                                stories = choiceHotListBean.data.hot_story.story_list;

                                // stories has already been replaced, so a null or empty list makes
                                // the data count 0 and the item count 2, which lets showNoMore put
                                // up the no-data tip.
                                if (stories != null) {
                                    if (stories.size() == 0) {
                                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                    } else {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }

                            } else {
                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }

                    }
                });
    }

    /**
     * Holds the views of both story layouts, chosen by the view type that createHolder stored as
     * the tag. findViewById returns null for ids a layout lacks, which is why bindItem null-checks
     * several of these.
     */
    public class ChoiceHotViewHolder extends ViewHolder {
        private View top1Layout;
        private TextView top1Title;
        private SimpleDraweeView coverImage;
        private SimpleDraweeView gifImage;
        private TextView itemTitle;
        private TextView itemDesc;
        private TextView galleryName;
        private TextView timeText;
        private SimpleDraweeView avatarImage;
        private TextView readCountText;
        private View galleryLayout;

        public ChoiceHotViewHolder(View view) {
            super(view);
            int itemType = (Integer) view.getTag();
            // Lookups are skipped only for a header view that is a LoopViewPager_ChoiceImageList;
            // every other view, including the empty fallback layout, is searched.
            if (itemType != headerType || !(view instanceof LoopViewPager_ChoiceImageList)) {
                // The ranking title and its click area exist only for the top card and stay null
                // for story cards.
                if (itemType == topType) {
                    top1Title = (TextView) view.findViewById(R.id.top1Title);
                    top1Layout = view.findViewById(R.id.top1ClickLayout);
                }
                coverImage = (SimpleDraweeView) view
                        .findViewById(R.id.home_rl_item_iv);
                gifImage = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv_gif1);
                itemDesc = (TextView) view
                        .findViewById(R.id.home_rl_item_tv);
                itemTitle = (TextView) view.findViewById(R.id.home_rl_item_title);
                galleryName = (TextView) view
                        .findViewById(R.id.homeItemGalleryName);
                avatarImage = (SimpleDraweeView) view.findViewById(R.id.my_head_image);
                timeText = (TextView) view.findViewById(R.id.item_time);
                readCountText = (TextView) view
                        .findViewById(R.id.itemReadCount);
                galleryLayout = view.findViewById(R.id.homeItemGalleryNameLayout);
            }
        }
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new ChoiceHotViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case storyType:
                view = UiUtils.inflate(R.layout.item_choice_hot_story);
                break;
            case topType:
                view = UiUtils.inflate(R.layout.item_choice_hot_story_top1);
                break;
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {
        int type = storyType;
        switch (position) {
            case 0:
                type = topType;
                break;
            default:
                type = storyType;
                break;
        }
        return type;
    }

    @Override
    protected void onHeaderBound() {
    }

    private List<ChoiceHotListBean.DataEntity.HotStoryEntity.StoryListEntity> stories;

    @Override
    protected boolean bindItem(ViewHolder holder, final int position, int itemViewType) {
        ChoiceHotViewHolder choiceHotViewHolder = (ChoiceHotViewHolder) holder;
        final ChoiceHotListBean.DataEntity.HotStoryEntity.StoryListEntity story = stories.get(position);
        if (itemViewType == topType) {
            choiceHotViewHolder.top1Title.setText(UiUtils.toText(StringUtils.clean(rankingName)));
        }
        try {
            /*
             * 以下内容一定是item布局存在的控件才能初始化
             */
            if ((choiceHotViewHolder.coverImage != null)) {
                if (!TextUtils.isEmpty(story.cover)) {
                    // A cover URL containing .gif shows the GIF view and passes it to the
                    // four-argument load; otherwise it is hidden, which matters because holders
                    // are recycled between GIF and still covers.
                    if (story.cover.contains(".gif")) {
                        choiceHotViewHolder.gifImage.setVisibility(View.VISIBLE);
                        ImageLoader.load(story.cover, choiceHotViewHolder.coverImage, "", choiceHotViewHolder.gifImage);
                    } else {
                        choiceHotViewHolder.gifImage.setVisibility(View.GONE);
                        ImageLoader.load(story.cover, choiceHotViewHolder.coverImage);
                    }
                } else {
                    choiceHotViewHolder.gifImage.setVisibility(View.GONE);
                    choiceHotViewHolder.coverImage.setImageURI((Uri) null);
                }
            }

            // Empty text both hides and clears the view so a recycled holder shows no earlier
            // title.
            if (TextUtils.isEmpty(story.item_name)) {
                choiceHotViewHolder.itemTitle.setVisibility(View.GONE);
                choiceHotViewHolder.itemTitle.setText(UiUtils.toText(""));
            } else {
                choiceHotViewHolder.itemTitle.setVisibility(View.VISIBLE);
                choiceHotViewHolder.itemTitle.setText(UiUtils
                        .toText(StringUtils.clean(story.item_name)));
            }

            if (TextUtils.isEmpty(story.description)) {
                choiceHotViewHolder.itemDesc.setVisibility(View.GONE);
                choiceHotViewHolder.itemDesc.setText(UiUtils.toText(""));
            } else {
                choiceHotViewHolder.itemDesc.setVisibility(View.VISIBLE);
                choiceHotViewHolder.itemDesc.setText(UiUtils
                        .toText(StringUtils.clean(story.description)));
            }

            choiceHotViewHolder.galleryName.setText(UiUtils
                    .toText(StringUtils.clean(story.user_nickname)));

            if ((choiceHotViewHolder.avatarImage != null)) {
                ImageLoader.load(story.user_avatar, choiceHotViewHolder.avatarImage);
            }

            if ((choiceHotViewHolder.timeText != null)) {
                choiceHotViewHolder.timeText.setText(UiUtils
                        .toText(UiUtils.toText(UserManager
                                .formatTime(story.create_time))));
            }

            if ((choiceHotViewHolder.readCountText != null)) {
                choiceHotViewHolder.readCountText.setText(UiUtils
                        .toText(UserManager
                                .formatCount(story.read_count)));
            }

            // Tapping the author area opens the account page with the author's id, nickname and
            // avatar as string values under id, name and cover.
            choiceHotViewHolder.galleryLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                Map<String, String> content = new HashMap<String, String>();
                                content.put("id", UserManager.asString(story.user_id));
                                content.put("name", UserManager.asString(story.user_nickname));
                                content.put("cover", UserManager.asString(story.user_avatar));
                                UiUtils.openPage(AccountHomeActivity_reverse.class, content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        (itemViewType == topType ? choiceHotViewHolder.top1Layout
                : choiceHotViewHolder.itemView).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (story != null) {
                            Intent intent = new Intent();

                            intent.putExtra("storyId", "" + story.item_id);
                            intent.putExtra("storyTitle", "" + story.item_name);
                            intent.putExtra("userNickname", "" + story.user_nickname);
                            intent.putExtra("isStoryList", false);
                            intent.putExtra("style", "1");
                            UiUtils.openPage(DetailActivity_revise.class, intent);
                        }

                    }
                }
        );

        return false;
    }

    @Override
    public int getDataCount() {
        // Null before the first successful response, so the list starts with only header and
        // footer.
        return stories == null ? 0 : stories.size();
    }

    @Override
    public void onRetry() {
        showLoading();
        requestData();

        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
    }


    /**
     * Forwards to the looping header pager; nothing happens if the header is another view, and
     * pager errors are printed.
     */
    public void setCurrentPage(int position) {
        if (headView != null && headView instanceof LoopViewPager_ChoiceHotImageList) {
            try {
                ((LoopViewPager_ChoiceHotImageList) headView).setCurrentItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
