/*
 * Shows the current user's subscriptions as a paged list from one endpoint built from the user's
 * id. The constructor fires the first request for firstPageSize items; later pages come from
 * loadMore, which bindItem triggers as the user nears the end of the list. loadedCount is the
 * offset sent with each next-page request, and the inherited enabled flag keeps one page request
 * in flight at a time. HttpClient callbacks post LoadedEvent on EventBus, update the footer tip
 * and insert rows. Tapping a row opens the account page, and a long press offers to unsubscribe.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.SubscribeListBean;
import com.eldevel.yuntoosearch.bean.UserInfo;
import com.eldevel.yuntoosearch.bean.parser.MySubscribeListBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySubscribeListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Offset for the next page request: set to firstPageSize after the first page and advanced by
     * pageStep after each further page.
     */
    private int loadedCount = 0;
    private int pageStep = 6;
    private int firstPageSize = 8;
    /**
     * Null until the first page arrives; getDataCount treats null as zero rows.
     */
    private List<SubscribeListBean.DataEntity> subscribes;

    private String buildSubscribeUrl(String USER_ID) {
        return ApiConfig.BASE_URL + "api/member/" + USER_ID + "/subscribe_info/";
    }

    /**
     * Loading starts at construction, so UserManager.getUser() must already return a user here.
     */
    public MySubscribeListAdapter() {
        Logger.log("  time  -->  " + BaseApplication.getTime());
        setHeaderView(UiUtils.inflate(R.layout.nullview));
        setFooterView(UiUtils.inflate(R.layout.item_foot_loadingview));
        loadSubscribeList();
    }

    private void loadSubscribeList() {
        // The footer shows the loading view while the request runs.
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // The first page always starts at offset 0 and asks for firstPageSize items.
        HttpClient.request(buildSubscribeUrl(UserManager.getUser().USER_ID),
                UserInfo.class, RequestParams.paging("0", firstPageSize + ""), new MySubscribeListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            SubscribeListBean bean = (SubscribeListBean) object;
                            if (1 == bean.success) {
                                if (bean.data != null) {
                                    // Replaces the whole list, which lets refresh reload from
                                    // scratch; loadedCount is reset to firstPageSize so loadMore
                                    // can proceed.
                                    subscribes = bean.data;
                                    notifyDataSetChanged();
                                    loadedCount = 0;
                                    loadedCount += firstPageSize;
                                }
                            } else {
                                // A response whose success is not 1 is shown as the no-data tip.
                                if (footView != null) {
                                    showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            }
                        } catch (Exception e) {
                            // A cast or parse failure is also shown as the no-data tip.
                            e.printStackTrace();
                            if (footView != null) {
                                showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.logError(error);
                        if (footView != null) {
                            showReloadTip(UiUtils.getString(R.string.reloadTip));
                        }
                        // LoadedEvent(true) is posted both on error and in saveJson.
                        EventBus.getDefault().post(new LoadedEvent(true));
                    }

                    @Override
                    public void saveJson(String result) {
                        EventBus.getDefault().post(new LoadedEvent(true));
                    }
                });
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new SubscribeViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_mysubscribelist);
    }

    @Override
    protected int getDataItemType(int position) {
        // All data rows share one view type and one layout.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder viewHolder, int position, int viewType) {
        SubscribeViewHolder subscribeViewHolder = (SubscribeViewHolder) viewHolder;
        // position is used directly as an index into subscribes.
        final SubscribeListBean.DataEntity data = subscribes.get(position);
        if (data != null) {
            subscribeViewHolder.titleView.setText(UiUtils.formatText(StringUtils.format(data.user_nickname)));
            subscribeViewHolder.timeView.setText(UiUtils.formatText(UserManager.formatTime(
                    data.story_create_time) + ": "));
            subscribeViewHolder.infoView.setText(UiUtils.formatText(StringUtils
                    .format(data.story_title)));

            // 加载账号头像
            ImageLoader.load(data.user_avatar, subscribeViewHolder.imageView);
        }
        // The listener captures this row's data, so a recycled holder gets a fresh listener for
        // its new row on each bind.
        subscribeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data != null) {
                    // The account page receives id, nickname and avatar as string params, with
                    // nickname and avatar passed through toSafeString.
                    Map map = new HashMap();
                    map.put("id", "" + data.user_id);
                    map.put("name", UserManager.toSafeString(data.user_nickname));
                    map.put("cover", UserManager.toSafeString(data.user_avatar));
                    UiUtils.startActivityWithParams(AccountHomeActivity_reverse.class, map);
                }
            }
        });
        // 长按点击 取消关注
        subscribeViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Asks for confirmation first; the dialog's action calls UserManager.subscribe
                // with false to unsubscribe.
                UserManager.showDialog("取消关注", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserManager.subscribe(data.user_id + "", false, new UserManager.ResultCallback() {
                                    @Override
                                    public void successTotal(int total) {

                                    }

                                    @Override
                                    public void onSuccessResult(boolean b) {
                                        if (!b) {
                                            UiUtils.showToast("操作失败");
                                        } else {
                                            try {
                                                // On success, the change is broadcast with the user
                                                // id and isSubscribe false. This handler does not
                                                // touch subscribes itself; removeSubscribe is the
                                                // method that drops the row.
                                                Intent intent = new Intent("ACCOUNT_SUBSCRIBE_STATE");
                                                intent.putExtra("isSubscribe", false);
                                                intent.putExtra("userId", data.user_id + "");
                                                UiUtils.getContext().sendBroadcast(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }, "取消", null);
                return true;
            }
        });

        // 做 预加载
        if (subscribes.size() >= 6 && position >= subscribes.size() - 5) {
            loadMore();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        return subscribes == null ? 0 : subscribes.size();
    }

    /**
     * Removes the first row whose user_id, as a string, equals userId and returns at once; if the
     * list becomes empty, the no-data tip is shown.
     */
    public void removeSubscribe(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (subscribes != null) {
                for (int i = 0; i < subscribes.size(); i++) {
                    if (userId.equals("" + subscribes.get(i).user_id)) {
                        try {
                            subscribes.remove(i);
                            // Keeps the next-page offset in step with the list after one entry is
                            // gone.
                            loadedCount--;
                            // Adapter positions are one ahead of list indices, matching the single
                            // header set in the constructor.
                            notifyItemRemoved(i + 1);
                            if (subscribes.size() == 0) {
                                showReloadTip(UiUtils.getString(R.string.reloadTip_nodata));
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadMore() {
        // Nothing is fetched until the first page has set loadedCount to at least firstPageSize.
        if (loadedCount >= firstPageSize) {
            // 加载更多
            if (subscribes == null) {
                setLoadFinished(true);
            } else if (!enabled) {
                enabled = true;
                loadMoreEnabled = false;
                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                HttpClient.request(
                        buildSubscribeUrl(UserManager.getUser().USER_ID),
                        UserInfo.class,
                        RequestParams.paging(loadedCount + "", pageStep + ""),
                        new MySubscribeListBeanParser(),
                        new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                try {
                                    SubscribeListBean bean = (SubscribeListBean) object;
                                    // An unsuccessful or empty page ends paging and hides the
                                    // footer.
                                    if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
                                        loadedCount += pageStep;
                                        // Insertion starts after the header; for example, 8 rows
                                        // give adapter position 9.
                                        int insertPosition = subscribes.size() + 1;
                                        subscribes.addAll(bean.data);
                                        notifyItemRangeInserted(insertPosition, bean.data.size());
                                    } else {
                                        // 没有更多内容
                                        setLoadFinished(true);
                                        if (footView != null && recyclerView != null) {
                                            footView.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    setLoadFinished(true);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                enabled = false;
                                Logger.logError(error);
                                setLoadFinished(true);
                            }

                            @Override
                            public void saveJson(String result) {
                                enabled = false;
                            }
                        });
            }
        }
    }

    /**
     * Shows the loading state and fetches the first page again; its onSuccess then replaces the
     * list and resets loadedCount.
     */
    @Override
    public void refresh() {
        showLoading();
        loadSubscribeList();
    }

    private class SubscribeViewHolder extends ViewHolder {
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView timeView;
        private TextView infoView;

        public SubscribeViewHolder(View itemView) {
            super(itemView);
            ((Integer) itemView.getTag()).intValue();
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.itemMySubscribeImage);
            titleView = (TextView) itemView.findViewById(R.id.itemMySubscribeTitle);
            timeView = (TextView) itemView.findViewById(R.id.itemMySubscribeTime);
            infoView = (TextView) itemView.findViewById(R.id.itemMySubscribeInfo);
        }
    }
}
