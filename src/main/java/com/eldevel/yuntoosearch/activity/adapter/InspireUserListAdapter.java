/*
 * Shows the users recorded against one target id. The constructor takes an initial list and at
 * once refreshes the first 50 users from the target's refresh endpoint, and loadMore then fetches
 * 50 more at a time from its more endpoint. Each successful refresh reports the server's total to
 * the ContinueCallback under the key "count". An empty or failed refresh puts a no-data or reload
 * message in the footer through showNoMore. Tapping a user opens their account home screen with
 * id, name and avatar.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.DetailInfoBean;
import com.eldevel.yuntoosearch.bean.InspireUserListBean;
import com.eldevel.yuntoosearch.bean.parser.InspireUserListParser;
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

public class InspireUserListAdapter extends BaseRecyclerViewAdapter {
    /**
     * The next start index: 0 until a refresh returns rows, then 50, 100, 150; loadMore does
     * nothing while it is below refreshSize.
     */
    private int offset = 0;
    private int pageSize = 50;
    /**
     * Sets both the refresh page size and the offset that must be reached before loadMore will
     * run.
     */
    private int refreshSize = 50;
    /**
     * Starts as the caller's list and is replaced by the refresh result, so the first rows shown
     * may change once the refresh returns.
     */
    private List<DetailInfoBean.DataEntity.InspiredUserListEntity> items;
    private String targetId;
    private ContinueCallback listener;

    /**
     * The target id is put into the path as given; both endpoints share the same prefix and differ
     * only in the last segment.
     */
    private final String refreshUrl(String targetId) {
        return ApiConfig.BASE_URL + "api/inspired/" + targetId + "/refresh";
    }

    private final String moreUrl(String targetId) {
        return ApiConfig.BASE_URL + "api/inspired/" + targetId + "/more";
    }

    /**
     * The fields are assigned before the refresh starts because its URL is built from targetId and
     * its callback uses listener.
     */
    public InspireUserListAdapter(List<DetailInfoBean.DataEntity.InspiredUserListEntity> items, String targetId, ContinueCallback listener) {
        this.items = items;
        this.targetId = targetId;
        this.listener = listener;
        setHeadView(UiUtils.inflate(R.layout.nullview));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
        loadFirstPage();
    }

    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        HttpClient.request(refreshUrl(targetId), RequestParams.createPage("0", "" + refreshSize), new InspireUserListParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    InspireUserListBean result = (InspireUserListBean) response;
                    // The total is reported before the list is checked, so the callback gets a
                    // count even when the returned list is empty.
                    if (1 == result.success) {
                        if (listener != null) {
                            Map map = new HashMap();
                            map.put("count", "" + result.total);
                            listener.continueRunnable(map);
                        }
                        items = result.getUserList();
                        // An empty or null result shows the no-data text and leaves the offset
                        // unchanged, so loadMore stays off until a later refresh returns rows.
                        if (items != null && items.size() != 0) {
                            notifyDataSetChanged();
                            offset = refreshSize;
                        } else {
                            notifyDataSetChanged();
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    } else {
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
            public void onError(String error) {
                Logger.d(error);
                if (footView != null) {
                    // Only the reload message is shown here; the offset and list stay as they
                    // were.
                    showNoMore(UiUtils.getString(R.string.reloadTip));
                }
            }

            @Override
            public void saveJson(String json) {
            }
        });
    }

    @Override
    public void loadMore() {
        // The first check waits until a refresh has returned rows. A null list turns load-more
        // back on. An in-flight request, marked by enabled, blocks a second one.
        if (offset < refreshSize) {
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
        // Requests pageSize users starting at the current offset from the target's more endpoint,
        // for example offset "50" and size "50".
        HttpClient.request(moreUrl(targetId), RequestParams.createPage("" + offset, "" + pageSize),
                new InspireUserListParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            InspireUserListBean result = (InspireUserListBean) response;
                            if (1 == result.success && result.data != null && !result.data.isEmpty()) {
                                // The offset grows by a full page whatever the count returned: 50
                                // becomes 100 even if only 10 users arrived.
                                offset += pageSize;
                                // Adding 1 skips the header row at adapter position 0; with 50
                                // users, the new rows start at position 51.
                                int prePosition = items.size() + 1;
                                items.addAll(result.data);
                                notifyItemRangeInserted(prePosition, result.data.size());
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


    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new InspireUserListViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        return UiUtils.inflate(R.layout.item_mysubscribelist);
    }

    @Override
    protected int getDataItemType(int position) {
        // Every row shares type -4, so a single layout and a single holder class cover the whole
        // list.
        return -4;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, int position, int itemType) {
        final InspireUserListViewHolder viewHolder = (InspireUserListViewHolder) holder;
        try {
            // The lookup is inside the try, so an index outside the list is printed rather than
            // thrown.
            final DetailInfoBean.DataEntity.InspiredUserListEntity item = items.get(position);
            if (item != null) {
                viewHolder.nicknameView.setText(UiUtils.text(StringUtils.decode(item.user_nickname)));
                // Holders are reused, so the intro view is hidden or shown explicitly for every
                // row; an empty intro is hidden.
                if (TextUtils.isEmpty(item.user_intro)) {
                    viewHolder.introView.setVisibility(View.GONE);
                } else {
                    viewHolder.introView.setText(UiUtils.text(StringUtils.decode(item.user_intro)));
                    viewHolder.introView.setVisibility(View.VISIBLE);
                }
                // The info line of the shared layout is always hidden for this list.
                viewHolder.infoView.setVisibility(View.GONE);
                ImageLoader.load(item.user_avatar, viewHolder.avatarView);
            }
            // The listener is attached even when the item is null; in that case a click does
            // nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        Map<String, String> data = new HashMap<>();
                        data.put("id", "" + item.user_id);
                        // Name and avatar are passed through UserManager.toText, while the
                        // nickname shown in the row is decoded with StringUtils.decode.
                        data.put("name", UserManager.toText(item.user_nickname));
                        data.put("cover", UserManager.toText(item.user_avatar));
                        UiUtils.startActivity(AccountHomeActivity_reverse.class, data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Reuses the subscription-list layout, so the intro text goes into the view with id
     * itemMySubscribeTime.
     */
    public class InspireUserListViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private TextView nicknameView;
        private TextView introView;
        private SimpleDraweeView avatarView;
        private TextView infoView;

        public InspireUserListViewHolder(View view) {
            super(view);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.itemMySubscribeImage);
            nicknameView = (TextView) view.findViewById(R.id.itemMySubscribeTitle);
            introView = (TextView) view.findViewById(R.id.itemMySubscribeTime);
            infoView = (TextView) view.findViewById(R.id.itemMySubscribeInfo);
        }
    }
}
