/*
 * Pages through topic subjects: the first request asks for offset 0 and 8 items and replaces the
 * list, then each loadMore asks for 5 more at the running offset and appends them. The enabled and
 * loadMoreEnabled flags from the base adapter mark a page request as in flight, so two appends
 * cannot overlap. The footer is shown while a request runs and hidden on failure, after a short
 * first page and at an empty page. Tapping a row that has a URL opens TopicActivity with its
 * title, cover and description.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.FindTopicListBean;
import com.eldevel.yuntoosearch.bean.parser.FindTopicListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindTopicPagerListAdapter extends BaseRecyclerViewAdapter {
    private final String listUrl = ApiConfig.BASE_URL + "api/subject/";
    private List<FindTopicListBean.DataEntity> items;
    private LoadingFooter listener;
    /**
     * The start index for the next page: 0 until the first page succeeds, then 8, 13, 18 and so
     * on; loadMore does nothing while it is below firstPageSize.
     */
    private int offset = 0;
    private int pageSize = 5;
    private int firstPageSize = 8;
    private boolean noMoreData = false;


    public FindTopicPagerListAdapter() {
        loadFirstPage();
        setHeadView(UiUtils.inflate(R.layout.item_head_50dp));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
    }

    @Override
    protected BaseRecyclerViewAdapter.ViewHolder wrapViewHolder(View view) {
        return new FindTopicViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        return UiUtils.inflate(R.layout.item_findtopic_new);
    }

    @Override
    protected int getDataItemType(int position) {
        return 99;
    }

    @Override
    protected boolean bindItem(BaseRecyclerViewAdapter.ViewHolder holder, int position, int itemType) {
        FindTopicViewHolder viewHolder = (FindTopicViewHolder) holder;
        final FindTopicListBean.DataEntity item = items.get(position);
        // An exception while binding is printed, and the row keeps whatever was already set on it.
        try {
            if (item != null) {
                ImageLoader.load(item.cover, viewHolder.coverView);
                viewHolder.titleView.setText(UiUtils.text(StringUtils.decode(item.subject_name)));
                viewHolder.readCountView.setText(UiUtils.text(UserManager.format(item.read_count)));
                viewHolder.infoView.setText(UiUtils.text(StringUtils.decode(item.description)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows with an empty or null URL still take the click but do nothing.
                        if (!TextUtils.isEmpty(item.url)) {
                            Map<String, String> data = new HashMap<>();
                            data.put("loadUrl", item.url);
                            data.put("title", StringUtils.decode(item.subject_name));
                            data.put("cover", item.cover);
                            data.put("info", StringUtils.decode(item.description));
                            UiUtils.startActivity(TopicActivity.class, data);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        // The request is tagged with the adapter class and always asks for offset "0" and size
        // "8", so it also serves as a reset when called from onRetry.
        HttpClient.requestTagged(listUrl, FindTopicPagerListAdapter.class,
                RequestParams.createPage("0", "" + firstPageSize), new FindTopicListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (listener != null) {
                            listener.hide();
                        }

                        try {
                            FindTopicListBean result = (FindTopicListBean) response;
                            if (1 == result.success) {
                                // The list is replaced, not merged, so after a retry the appended
                                // pages are dropped along with them.
                                items = result.data;
                                if (items != null) {
                                    notifyDataSetChanged();
                                    // The offset is set to the first page size whatever the server
                                    // returned; if only 3 items came back, the next page still
                                    // starts at 8.
                                    offset = firstPageSize;
                                    if (items.size() < firstPageSize && footView != null) {
                                        footView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (footView != null) {
                                    footView.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (footView != null) {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.d(error);
                        if (footView != null) {
                            footView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void saveJson(String json) {
                    }
                }
        );
    }

    @Override
    protected void loadMore() {
        // The first check waits until the first page has loaded. A null list turns load-more back
        // on and stops there. An in-flight request, marked by enabled, blocks a second one.
        if (offset < firstPageSize) {
            return;
        }
        if (items == null) {
            setLoadMoreEnabled(true);
            return;
        }
        if (enabled) return;
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // An untagged request for pageSize items starting at the current offset, for example
        // offset "8" and size "5" on the first append.
        HttpClient.request(listUrl, RequestParams.createPage("" + offset, "" + pageSize),
                new FindTopicListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            FindTopicListBean result = (FindTopicListBean) response;
                            if (1 == result.success && result.data != null && !result.data.isEmpty()) {
                                // The offset grows by pageSize rather than by the count returned,
                                // so 8 becomes 13 even if only 2 items arrived.
                                offset += pageSize;
                                if (items != null) {
                                    // Adding 1 skips the header row at adapter position 0; with 8
                                    // items, the new rows start at position 9.
                                    int prePosition = items.size() + 1;
                                    items.addAll(result.data);
                                    notifyItemRangeInserted(prePosition, result.data.size());
                                }
                            } else {
                                // An unsuccessful or empty response turns load-more back on and
                                // hides the footer while the list is attached.
                                setLoadMoreEnabled(true);
                                if (footView != null && null != recyclerView) {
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
                        // enabled is cleared here and in saveJson but not in onSuccess.
                        enabled = false;
                        Logger.d(error);
                        setLoadMoreEnabled(true);
                    }

                    @Override
                    public void saveJson(String json) {
                        enabled = false;
                    }
                });
    }

    public void setListener(LoadingFooter listener) {
        this.listener = listener;
    }

    @Override
    public void onRetry() {
        loadFirstPage();
    }

    public class FindTopicViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private TextView titleView;
        private TextView readCountView;
        private TextView infoView;
        private SimpleDraweeView coverView;

        public FindTopicViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.findItemTitle);
            readCountView = (TextView) view.findViewById(R.id.findItemReadCount);
            coverView = (SimpleDraweeView) view.findViewById(R.id.findItemImage);
            infoView = (TextView) view.findViewById(R.id.findItemInfo);
        }
    }
}
