/*
 * Shows story search results for a keyword in a two-column staggered grid, with a full-width head
 * row and a loading foot row. search() clears the list and loads the first ten stories. After
 * that, loadMore appends pages of seven from offset, and the enabled flag blocks overlapping
 * requests. Tapping a story opens its activity URL in a web view when it has one, and otherwise
 * opens the story detail screen with the ids of every loaded story. The first-page callback
 * creates a LoadedEvent(true) in both saveJson and onError, and scrollToNext scrolls the list to
 * a given result.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.bean.SearchStoryResultBean;
import com.eldevel.yuntoosearch.bean.parser.SearchStoryBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchStoryResultAdapter extends BaseRecyclerViewAdapter {

    /**
     * Stays 0 until the first page succeeds, then goes to 10, 17, 24... as pages of loadMoreSize
     * are appended. loadMore refuses to run while it is below firstPageSize.
     */
    private int offset = 0;
    /**
     * Also sent to the detail screen as its limit extra.
     */
    private int loadMoreSize = 7;
    private int firstPageSize = 10;
    private String keyword;
    private StaggeredGridLayoutManager layoutManager;

    private List<SearchStoryResultBean.DataEntity> items;

    /**
     * For example, key "travel" becomes BASE_URL + api/search/story/travel/, with the key
     * URL-encoded.
     */
    private String buildSearchUrl(String key) {
        return ApiConfig.BASE_URL + "api/search/story/" + StringUtils.encodeUrl(key) + "/";
    }

    public SearchStoryResultAdapter() {
        items = new ArrayList<>();
        // Head and foot rows get full-span params so they stretch across both columns.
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
     * Empty keys are ignored. Otherwise the old rows are cleared at once before the first page is
     * requested.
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
        // Built and wired once; later calls return the cached view.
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
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // Always requests offset 0 with firstPageSize, so onRetry repeats the same first page.
            HttpClient.request(buildSearchUrl(keyword), SearchActivity.class, RequestParams.paging("0", firstPageSize + ""),
                    new SearchStoryBeanParser(),
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void saveJson(String result) {
                            // A LoadedEvent(true) is created and passed to the event bus call here
                            // and again in onError, so both outcomes of the first request produce
                            // one.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new LoadedEvent(true));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                SearchStoryResultBean m = (SearchStoryResultBean) result;
                                if (1 == m.success) {
                                    // Replaces the list rather than appending to it, so a retry
                                    // never duplicates rows.
                                    items = m.data;
                                    if (items != null) {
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
                                // A cast failure or a null result ends the same way as a
                                // non-success flag, with the no-data foot.
                                e.printStackTrace();
                                if (footView != null) {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            }
                        }

                        @Override
                        public void onError(String ex) {
                            Logger.d(ex);
                            if (footView != null) {
                                showNoMore(UiUtils.getString(R.string.reloadTip));
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(new LoadedEvent(true));
                        }
                    });

        }
    }

    /**
     * Holds only the cover image and the title; the whole item view is the click target.
     */
    private class StoryResultViewHolder extends ViewHolder {

        private SimpleDraweeView cover;
        private TextView title;

        public StoryResultViewHolder(View itemView) {
            super(itemView);
            ((Integer) itemView.getTag()).intValue();
            cover = (SimpleDraweeView) itemView.findViewById(R.id.listItemImageView);
            title = (TextView) itemView.findViewById(R.id.itemImageName);
        }
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_collect);
    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        return new StoryResultViewHolder(itemView);
    }

    @Override
    protected int getDataItemType(int position) {
        // A single view type means every story row uses the item_collect layout.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, final int position, int type) {
        final StoryResultViewHolder storyHolder = (StoryResultViewHolder) holder;
        final SearchStoryResultBean.DataEntity item = items.get(position);
        // The title is decoded and passed through UiUtils.formatText before display.
        storyHolder.title.setText(UiUtils.formatText(StringUtils.decodeText(item.story_title)));
        ImageLoader.load(item.story_cover, storyHolder.cover);
        storyHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is captured when the row is bound, so the click acts on the story shown
                // then, even after more pages are appended.
                if (item == null) {
                    return;
                }
                // A non-empty activity_url takes priority: it is set as the intent action for
                // WebViewActivity, and the activity is started with FLAG_ACTIVITY_NEW_TASK on the
                // context from UiUtils.getContext().
                if (item.activity_url != null && !TextUtils.isEmpty(item.activity_url)) {
                    Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                    intent.setAction(item.activity_url);
                    intent.putExtra("isstory", true);
                    intent.putExtra("title", item.story_title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UiUtils.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("storyId", item.story_id + "");
                    intent.putExtra("storyTitle", item.story_title + "");
                    intent.putExtra("userNickname", item.user_nickname + "");
                    // Builds a comma-separated list of every loaded story id, with a trailing
                    // comma, so ids 5 and 9 give "5,9,". Fields are joined with "" and so go in as
                    // text, which means a null title is sent as "null".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        builder.append(items.get(i).story_id + ",");
                    }
                    intent.putExtra("storyIdList", builder.toString());
                    intent.putExtra("isStoryList", false);
                    intent.putExtra("limit", loadMoreSize);
                    intent.putExtra("style", "1");
                    UiUtils.startActivity(DetailActivity_revise.class, intent);
                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void loadMore() {
        // No request is made until the first page has set offset to 10, or when there is no
        // keyword.
        if (offset < firstPageSize || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (items == null) {
            setLoadMoreEnabled(true);
            return;
        }
        // enabled marks a request in flight. It is set before the call and cleared in saveJson and
        // onError, so only one page request runs at a time.
        if (enabled) {
            return;
        }
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // After the first page, this asks for seven results starting at 10, and success moves
        // offset to 17.
        HttpClient.request(buildSearchUrl(keyword), SearchActivity.class,
                RequestParams.paging(offset + "", loadMoreSize + ""),
                new SearchStoryBeanParser(), new HttpClient.ResponseCallback() {

                    @Override
                    public void saveJson(String result) {
                        enabled = false;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            SearchStoryResultBean m = (SearchStoryResultBean) result;
                            if (1 == m.success && m.data != null && !m.data.isEmpty()) {
                                offset += loadMoreSize;
                                // The inserted range starts one past the data count, which matches
                                // the head row placed before the data rows.
                                int startPosition = items.size() + 1;
                                items.addAll(m.data);
                                notifyItemRangeInserted(startPosition, m.data.size());
                            } else {
                                // On a non-success flag or null or empty data the foot is hidden
                                // (an empty list keeps its no-data tip) and offset stays as it
                                // was, so the next attempt asks for the same page.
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

    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }

    /**
     * getRecyclerView must have built the list first. Indices outside the loaded range are
     * ignored; otherwise the list scrolls to dataPosition + 1, or to dataPosition itself for the
     * last result. For example, with 10 results, 3 scrolls to 4 and 9 scrolls to 9.
     */
    public void scrollToNext(int dataPosition) {
        if (dataPosition > -1 && dataPosition < items.size()) {
            if (dataPosition == items.size() - 1) {
                recyclerView.smoothScrollToPosition(dataPosition);
            } else {
                recyclerView.smoothScrollToPosition(dataPosition+1);
            }
        }
    }
}
