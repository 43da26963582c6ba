/*
 * Builds a channel overview screen: data position 0 is a header of channel entries, and each later
 * position is one channel with a strip of its stories followed by a "more" tile. loadCategories
 * first shows any category list cached in preferences under CACHE_CATEGORY, then fetches the list
 * from the network, and saveJson writes the raw response back to that cache. Whenever a category
 * list is applied, loadChannelStories sends one request per category for its first 9 stories and
 * stores them on that category's list field, refreshing the whole list as each one returns.
 * Tapping a channel or a "more" tile opens StoryActivity with the channel's id and name, and
 * tapping a story opens DetailActivity_revise. loadMore only hides the footer, so there is no
 * paging.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.StoryActivity;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.bean.TopiccategoryBean;
import com.eldevel.yuntoosearch.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntoosearch.bean.parser.TopicCategoryBeanParser;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.EmptyView_H;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryAdapter extends BaseRecyclerViewAdapter {
    /**
     * Half of this, 3, is the number of header strips bound in bindItem; together they show up to
     * 8 channel entries.
     */
    private final int headerCount = 6;

    private String newChannelUrl = ApiConfig.BASE_URL + "v2/home/new_channel/";
    /**
     * Starts as an empty list so getDataCount returns 1, the header alone, before anything loads.
     */
    private ArrayList<TopiccategoryBean.Data> categories = new ArrayList<>();
    private RefreshLayout2 refreshLayout;
    private LoadingFooter loader;
    /**
     * Sent as the "limit" extra when a story is opened.
     */
    private int storyLimit = 4;

    /**
     * For channel id 5 this gives BASE_URL + "v2/home/channel/5/refresh/".
     */
    private String buildChannelRefreshUrl(String channel_id) {
        return ApiConfig.BASE_URL + "v2/home/" + "channel/" + channel_id + "/refresh/";
    }

    /**
     * A zero-height view in the white colour is set as the header, and the category load starts at
     * once.
     */
    public TopicCategoryAdapter(RefreshLayout2 refreshLayout) {
        this.refreshLayout = refreshLayout;
        View nullFoot = new EmptyView_H(UiUtils.getContext(), UiUtils.dpToPx(0), UiUtils.getColor(R.color.colorWhiteS));
        setHeaderView(nullFoot);
        loadCategories();
    }

    private int initialSection = 1;

    /**
     * With a cache present, each run applies two lists in turn, cached then fresh, and each time
     * sends a full round of per-category story requests.
     */
    private synchronized void loadCategories() {
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        if (loader != null) {
            loader.hide();
        }
        try {
            // An empty or missing cache entry skips straight to the network request; a parse
            // failure is swallowed by the empty catch below, with the same effect.
            String json = UserManager.getPreferences().getString("CACHE_CATEGORY", "");
            if (!TextUtils.isEmpty(json)) {
                TopiccategoryBean categoryComment = JsonUtils.fromJson(json, TopiccategoryBean.class);
                if (1 == categoryComment.success) {
                    categories = categoryComment.data;
                    notifyDataSetChanged();
                    loadChannelStories();
                }
            }
        } catch (Exception e) {
        }
        // The request runs whether or not the cache was shown, so fresh data replaces the cached
        // list when it arrives.
        HttpClient.request(newChannelUrl, RequestParams.create(), new TopicCategoryBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object bean) {
                try {
                    TopiccategoryBean categoryComment = (TopiccategoryBean) bean;
                    // Only a success code of 1 replaces the list; any other code keeps whatever is
                    // on screen, cached or previous.
                    if (1 == categoryComment.success) {
                        categories = categoryComment.data;
                        notifyDataSetChanged();
                        loadChannelStories();
                    }
                } catch (Exception e) {
                }

            }

            // Errors only stop the loader and the pull-to-refresh spinner; the current categories
            // stay.
            @Override
            public void onError(String error) {
                if (loader != null) {
                    loader.hide();
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }


            @Override
            public void saveJson(String json) {
                // commit writes synchronously, so the next loadCategories, even right away, reads
                // this response as the cache.
                UserManager.getPreferences().edit().putString("CACHE_CATEGORY", json).commit();
                if (loader != null) {
                    loader.hide();
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadChannelStories() {
        // Loops over the list as it is at call time; the callbacks write into the captured
        // entries, not into whatever categories holds when they return.
        for (int i = 0; i < categories.size(); i++) {
            final TopiccategoryBean.Data category = categories.get(i);
            // Each channel asks for offset 0 and 9 stories.
            HttpClient.request(buildChannelRefreshUrl(categories.get(i).channel_id + ""), ChoiceRecommentListAdapter.class, RequestParams.create("0", "9"), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object bean) {
                    try {
                        HomeListBeanV2 storyResponse = (HomeListBeanV2) bean;
                        if (1 == storyResponse.success) {
                            List<HomeListBeanV2.DataEntity> sectionList = storyResponse.data;
                            // The stories go to the entry they were requested for; after a refresh
                            // that entry is no longer in the newer list.
                            category.list = new ArrayList<>();
                            category.list.addAll(sectionList);
                            // The full list is redrawn once per returning channel, so N categories
                            // give up to N full rebinds.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }

                }

                // A failed story request leaves that channel's list as it was, null for a fresh
                // entry, and its row then hides its content.
                @Override
                public void onError(String error) {

                }


                @Override
                public void saveJson(String json) {

                }
            });
        }
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new TopicCategoryViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        // View type 0 gets the header layout; every other type, in practice 99, gets the
        // channel-row layout.
        switch (viewType) {
            case 0:
                view = UiUtils.inflate(R.layout.item_topic_category_header);
                break;
            default:
                view = UiUtils.inflate(R.layout.item_topic_category_item);
                break;
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {
        // Only data position 0 is the header; every channel row is type 99.
        switch (position) {
            case 0:
                return 0;
        }
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holders, final int position, int viewType) {
        TopicCategoryViewHolder viewHolder = (TopicCategoryViewHolder) holders;
        switch (viewType) {
            case 0:
                // header rows: three channels per row, the last row shows two and a "more" entry
                if (categories != null && categories.size() > 0)
                    try {
                        // Strip i binds categories 3i, 3i+1 and 3i+2 in strips 0 and 1, and 6 and
                        // 7 in strip 2, so 8 categories are needed to fill the header.
                        for (int i = 0; i < headerCount / 2; i++) {
                            View inflate = viewHolder.headerLayout.getChildAt(i);
                            SimpleDraweeView iv_1 = (SimpleDraweeView) inflate.findViewById(R.id.iv_1);
                            SimpleDraweeView iv_2 = (SimpleDraweeView) inflate.findViewById(R.id.iv_2);
                            SimpleDraweeView iv_3 = (SimpleDraweeView) inflate.findViewById(R.id.iv_3);
                            SimpleDraweeView iv_v1 = (SimpleDraweeView) inflate.findViewById(R.id.iv_v1);
                            SimpleDraweeView iv_v2 = (SimpleDraweeView) inflate.findViewById(R.id.iv_v2);
                            SimpleDraweeView iv_v3 = (SimpleDraweeView) inflate.findViewById(R.id.iv_v3);
                            LinearLayout ll_v1 = (LinearLayout) inflate.findViewById(R.id.ll_v1);
                            LinearLayout ll_v2 = (LinearLayout) inflate.findViewById(R.id.ll_v2);
                            LinearLayout ll_v3 = (LinearLayout) inflate.findViewById(R.id.ll_v3);
                            LinearLayout ll_more = (LinearLayout) inflate.findViewById(R.id.ll_more);
                            View view = inflate.findViewById(R.id.view_extra);
                            TextView comingSoonText = (TextView) inflate.findViewById(R.id.jqqd);
                            comingSoonText.setText(UiUtils.formatText("敬请期待"));
                            if (i == 0) {
                                ImageLoader.display(categories.get(0).bg_pic, iv_1);
                                bindChannelEntry(ll_v1, iv_v1, categories.get(0).channel_id, categories.get(0).channel_name);
                                ImageLoader.display(categories.get(1).bg_pic, iv_2);
                                bindChannelEntry(ll_v2, iv_v2, categories.get(1).channel_id, categories.get(1).channel_name);
                                ImageLoader.display(categories.get(2).bg_pic, iv_3);
                                bindChannelEntry(ll_v3, iv_v3, categories.get(2).channel_id, categories.get(2).channel_name);
                            } else if (i == 1) {
                                ImageLoader.display(categories.get(3).bg_pic, iv_1);
                                bindChannelEntry(ll_v1, iv_v1, categories.get(3).channel_id, categories.get(3).channel_name);
                                ImageLoader.display(categories.get(4).bg_pic, iv_2);
                                bindChannelEntry(ll_v2, iv_v2, categories.get(4).channel_id, categories.get(4).channel_name);
                                ImageLoader.display(categories.get(5).bg_pic, iv_3);
                                bindChannelEntry(ll_v3, iv_v3, categories.get(5).channel_id, categories.get(5).channel_name);
                            } else if (i == 2) {
                                ImageLoader.display(categories.get(6).bg_pic, iv_1);
                                bindChannelEntry(ll_v1, iv_v1, categories.get(6).channel_id, categories.get(6).channel_name);
                                ImageLoader.display(categories.get(7).bg_pic, iv_2);
                                bindChannelEntry(ll_v2, iv_v2, categories.get(7).channel_id, categories.get(7).channel_name);
                                iv_3.setVisibility(View.GONE);
                                iv_v3.setVisibility(View.INVISIBLE);
                                view.setVisibility(View.INVISIBLE);
                                ll_more.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (Exception e) {

                    }
                break;
            default:
                if (categories.size() > 0) {
                    try {
                        // Position p shows categories.get(p - 1) because position 0 is the header;
                        // with 10 categories, positions 1..10 map to indices 0..9.
                        final List<HomeListBeanV2.DataEntity> list = categories.get(position - 1).list;
                        bindChannelIcon(viewHolder.titleImage, categories.get(position - 1).channel_id);
                        if (list != null && list.size() > 0) {
                            // Cleared before adding so a rebound or recycled row does not stack a
                            // second set of story tiles.
                            viewHolder.bottomLayout.removeAllViews();
                            for (int i = 0; i < list.size(); i++) {
                                View inflate = UiUtils.inflate(R.layout.item_cate_imgs);
                                SimpleDraweeView iv = (SimpleDraweeView) inflate.findViewById(R.id.imgs);
                                TextView tv = (TextView) inflate.findViewById(R.id.tv);
                                ImageLoader.display(list.get(i).item_cover_url, iv);
                                tv.setText(UiUtils.formatText(StringUtils.normalize(list.get(i).story_title)));
                                // Each tile's listener captures its own story and the whole list,
                                // so the opened story and the id list match what was bound.
                                final HomeListBeanV2.DataEntity story = list.get(i);
                                inflate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.putExtra("storyId", story.story_id + "");
                                        intent.putExtra("isStoryList", false);
                                        // Ids are joined with a trailing comma, so stories 12 and
                                        // 15 give "12,15,".
                                        StringBuilder storyIdList = new StringBuilder();
                                        for (int j = 0; j < list.size(); j++) {
                                            storyIdList.append(list.get(j).story_id + ",");
                                        }
                                        intent.putExtra("storyIdList", storyIdList.toString());
                                        intent.putExtra("limit", storyLimit);
                                        intent.putExtra("style", "1");
                                        UiUtils.startActivity(DetailActivity_revise.class, intent);

                                    }
                                });
                                viewHolder.bottomLayout.addView(inflate);
                            }
                            View inflate = UiUtils.inflate(R.layout.item_story_more);
                            inflate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    // The id and name are read from categories when tapped, not
                                    // when bound, so they follow the list as it is at that moment.
                                    intent.putExtra("id", categories.get(position - 1).channel_id);
                                    intent.putExtra("title", categories.get(position - 1).channel_name);
                                    UiUtils.startActivity(StoryActivity.class, intent);
                                }
                            });
                            viewHolder.bottomLayout.addView(inflate);
                            viewHolder.contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Channels whose stories have not arrived, or came back empty, show
                            // only their title image.
                            viewHolder.contentLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }

                }
                break;
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // One row per category plus the header row at position 0.
        return categories.size() + 1;
    }

    /**
     * Channel ids 4 through 11 map in order to channel_v1 through channel_v8; any other id leaves
     * the image as it was. The click always opens StoryActivity with the given id and name.
     */
    private void bindChannelEntry(LinearLayout layout, SimpleDraweeView iv_vl, final int channel_id, final String channel_name) {
        if (channel_id == 4) {
            iv_vl.setImageResource(R.drawable.channel_v1);
        } else if (channel_id == 5) {
            iv_vl.setImageResource(R.drawable.channel_v2);
        } else if (channel_id == 6) {
            iv_vl.setImageResource(R.drawable.channel_v3);
        } else if (channel_id == 7) {
            iv_vl.setImageResource(R.drawable.channel_v4);
        } else if (channel_id == 8) {
            iv_vl.setImageResource(R.drawable.channel_v5);
        } else if (channel_id == 9) {
            iv_vl.setImageResource(R.drawable.channel_v6);
        } else if (channel_id == 10) {
            iv_vl.setImageResource(R.drawable.channel_v7);
        } else if (channel_id == 11) {
            iv_vl.setImageResource(R.drawable.channel_v8);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", channel_id);
                intent.putExtra("title", channel_name);
                UiUtils.startActivity(StoryActivity.class, intent);
            }
        });
    }

    /**
     * Same id range as bindChannelEntry, 4 through 11 to channel_1 through channel_8, for the row
     * title; other ids keep the previous image.
     */
    private void bindChannelIcon(ImageView titleImage, int channel_id) {
        if (channel_id == 4) {
            titleImage.setImageResource(R.drawable.channel_1);
        } else if (channel_id == 5) {
            titleImage.setImageResource(R.drawable.channel_2);
        } else if (channel_id == 6) {
            titleImage.setImageResource(R.drawable.channel_3);
        } else if (channel_id == 7) {
            titleImage.setImageResource(R.drawable.channel_4);
        } else if (channel_id == 8) {
            titleImage.setImageResource(R.drawable.channel_5);
        } else if (channel_id == 9) {
            titleImage.setImageResource(R.drawable.channel_6);
        } else if (channel_id == 10) {
            titleImage.setImageResource(R.drawable.channel_7);
        } else if (channel_id == 11) {
            titleImage.setImageResource(R.drawable.channel_8);
        }
    }

    @Override
    public void loadMore() {
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // The old categories stay visible until the reload replaces them.
        if ((footView != null))
            footView.setVisibility(View.GONE);
        loadCategories();
    }

    private class TopicCategoryViewHolder extends ViewHolder {
        private LinearLayout headerLayout;
        private LinearLayout contentLayout;
        private LinearLayout bottomLayout;
        private ImageView titleImage;

        public TopicCategoryViewHolder(View view) {
            super(view);
            // The view's tag must be an Integer holding the view type: 0 fills only headerLayout,
            // anything else fills only the three row fields, so each holder has just one set
            // non-null.
            int type = (int) view.getTag();
            if (type == 0) {
                headerLayout = (LinearLayout) view.findViewById(R.id.ll);
            } else {
                contentLayout = (LinearLayout) view.findViewById(R.id.ll_all);
                titleImage = (ImageView) view.findViewById(R.id.iv_title);
                bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
            }
        }
    }
}
