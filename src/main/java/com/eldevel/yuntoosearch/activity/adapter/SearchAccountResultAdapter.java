/*
 * Lists account search results for a keyword. Each row has an avatar, a name and a subscribe
 * toggle, with a fixed header above the rows and a loading footer below. search clears the shared
 * accounts list and requests the first page; loadMore then appends more pages by offset, but only
 * once a full first page has arrived. Subscription state lives in the account objects. Taps on the
 * toggle change it, and so do ACCOUNT_SUBSCRIBE_STATE broadcasts, which keep the rows in step with
 * changes made elsewhere. Tapping a row logs an analytics event and opens that account's home
 * page.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.bean.SearchGalleryResultBean;
import com.eldevel.yuntoosearch.bean.parser.SearchGalleryBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果-公众号-普通adapter
 */
public class SearchAccountResultAdapter extends BaseRecyclerViewAdapter {
    /**
     * The last non-empty search term; both the first page and later pages are requested for it.
     */
    private String keyword;

    /**
     * Offset for the next page. It is set to the first page's size, then raised by loadStep after
     * each page is appended.
     */
    private int loadedCount = 0;//加载偏移
    /**
     * Number of rows asked for in each later page.
     */
    private int loadStep = 7;//加载步长
    /**
     * Number of rows asked for in the first page. A first page smaller than this means there is
     * nothing more to load.
     */
    private int pageSize = 10;

    /**
     * Backing list for the rows. Index i is shown at adapter position i + 1 because of the header
     * view.
     */
    private List<SearchGalleryResultBean.DataEntity> accounts;

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        // Every row uses AccountViewHolder, since all rows share one layout.
        return new AccountViewHolder(view);
    }

    private class AccountViewHolder extends ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameText;
        private TextView subscribeButton;

        public AccountViewHolder(View view) {
            super(view);
            // The cast needs the view's tag to hold an Integer; a null tag throws.
            int itemType = (int) view.getTag();
            avatar = (SimpleDraweeView) view.findViewById(R.id.itemSearchGalleryImage);
            nameText = (TextView) view.findViewById(R.id.itemSearchGalleryName);
            subscribeButton = (TextView) view.findViewById(R.id.subscribeButton);
        }
    }

    private String buildSearchUrl(String keyword) {
        // The keyword is URL-encoded into the path, and the trailing slash is part of the address.
        return ApiConfig.baseUrl + "api/search/user/" + StringUtils.urlEncode(keyword) + "/";
    }

    public SearchAccountResultAdapter(Activity activity) {
        //订阅
        IntentFilter intentFilter = new IntentFilter("ACCOUNT_SUBSCRIBE_STATE");
        // For the account whose id matches userId, the flag is flipped only when it differs from
        // the broadcast value (the XOR test), and then the row at adapter position i + 1 is
        // redrawn. If that row is off screen, findViewHolderForAdapterPosition returns null, the
        // exception is caught, and the flipped flag shows on the next bind.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    boolean isSubscribe = intent.getBooleanExtra("isSubscribe", false);
                    String userId = intent.getStringExtra("userId");
                    if (!TextUtils.isEmpty(userId) && accounts != null) {
                        try {
                            for (int i = 0; i < accounts.size(); i++) {
                                if (userId.equals(accounts.get(i).user_id + "")) {
                                    if (accounts.get(i).is_subscribed_user ^ isSubscribe) {//刷新
                                        accounts.get(i).is_subscribed_user = !accounts.get(i).is_subscribed_user;
                                        ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(i + 1);
                                        updateSubscribeButton(((AccountViewHolder) viewHolder).subscribeButton, accounts.get(i).is_subscribed_user);
                                    }
                                    // The loop stops at the first matching id, whether or not the
                                    // flag changed.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // SearchActivity is also handed the receiver; for any other activity the receiver is only
        // registered.
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).setReceiver(receiver);
        }
        activity.registerReceiver(receiver, intentFilter);
        accounts = new ArrayList<>();
        // The header takes adapter position 0, which is why the broadcast and load-more code add
        // one to list indexes.
        setHeadView(UiUtils.inflate(R.layout.item_head_50dp));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
    }

    //首次加载的数据
    public void search(String keyword) {
        // A null or empty keyword leaves the current results as they are.
        if (TextUtils.isEmpty(keyword)) {
            return;
        } else {
            this.keyword = keyword;
            loadedCount = 0;
            if (accounts != null) {
                // Old results are cleared and redrawn at once so they do not stay on screen while
                // the new request runs.
                accounts.clear();
                notifyDataSetChanged();
            }
            loadFirstPage();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        // The list view is built on the first call, inflated from item_recyclerview and wired to
        // this adapter by RecyclerViewUtils; later calls skip this step.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) UiUtils.inflate(R.layout.item_recyclerview);
            RecyclerViewUtils.initRecyclerView(recyclerView, this);
        }
        return super.getRecyclerView();
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        // Without a keyword, nothing is requested.
        if (!TextUtils.isEmpty(keyword)) {
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            // First page: offset 0 and pageSize rows. loadMore fills the same two slots with
            // loadedCount and loadStep.
            HttpClient.request(buildSearchUrl(keyword), SearchActivity.class, RequestParams.create("0", "" + pageSize), new SearchGalleryBeanParser(), new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        SearchGalleryResultBean dto = (SearchGalleryResultBean) object;
                        if (1 == dto.success) {
                            // The response list replaces accounts outright. A null data field
                            // leaves accounts null and skips the block.
                            accounts = dto.data;
                            if (accounts != null) {
                                loadedCount = accounts.size();
                                // Fewer than pageSize rows means there is no further page, so the
                                // footer is hidden. For example, 6 results hide it, while 10 keep
                                // it for loadMore.
                                if (loadedCount < pageSize && footView != null) {
                                    footView.setVisibility(View.GONE);
                                }
                                // Zero results show the no-data tip on top of the empty list.
                                if (loadedCount == 0) {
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
                        e.printStackTrace();
                        if (footView != null) {
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    }
                }

                @Override
                public void onError(String exception) {
                    Logger.d(exception);
                    if (footView != null) {
                        // Request errors show reloadTip rather than the no-data string.
                        showNoMore(UiUtils.getString(R.string.reloadTip));
                    }
                }

                @Override
                public void saveJson(String json) {

                }
            });
        }
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Every row, whatever its type, is inflated from item_searcharts.
        return UiUtils.inflate(R.layout.item_searcharts);
    }

    @Override
    protected int getDataItemType(int position) {
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder viewHolder, int position, int itemType) {
        final AccountViewHolder viewHolderOther = (AccountViewHolder) viewHolder;
        // position indexes accounts directly, unlike the adapter positions in the broadcast
        // receiver, which count the header.
        final SearchGalleryResultBean.DataEntity gallery = accounts.get(position);
        ImageLoader.load(gallery.user_avatar, viewHolderOther.avatar);
        String author = StringUtils.nullToEmpty(gallery.user_nickname);
        viewHolderOther.nameText.setText(UiUtils.formatText(author));
        //订阅
        updateSubscribeButton(viewHolderOther.subscribeButton, gallery.is_subscribed_user);
        viewHolderOther.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录
                if (!UserManager.isLogin()) {
                    // When the user is not logged in, the tap only opens the login screen and
                    // changes nothing.
                    UiUtils.startActivity(LoginActivity.class, new Intent());
                } else {
                    //已经登录
                    if (gallery != null) {
                        // Optimistic toggle: the button is disabled and shows the opposite state
                        // at once, while the model flag stays unchanged until the server answers.
                        viewHolderOther.subscribeButton.setEnabled(false);
                        //显示
                        updateSubscribeButton(viewHolderOther.subscribeButton, !gallery.is_subscribed_user);
                        //网络发送
                        UserManager.setSubscribe(gallery.user_id + "", gallery.is_subscribed_user ? false : true, new UserManager.ResultCallback() {
                            // On success the flag flips and the button keeps its new look. On
                            // failure the button is redrawn from the unchanged flag, which undoes
                            // the optimistic change.
                            @Override
                            public void onSuccessResult(boolean success) {
                                //订阅结果
                                if (success) {
                                    //交换订阅判定
                                    gallery.is_subscribed_user = !gallery.is_subscribed_user;
                                    //UI刷新
                                    updateSubscribeButton(viewHolderOther.subscribeButton, gallery.is_subscribed_user);
                                } else {
                                    //订阅失败
                                    updateSubscribeButton(viewHolderOther.subscribeButton, gallery.is_subscribed_user);
                                }
                                // The button is enabled again only after the answer arrives, so
                                // taps in between cannot send a second request.
                                viewHolderOther.subscribeButton.setEnabled(true);
                            }

                            @Override
                            public void successTotal(int total) {

                            }
                        });
                    }
                }
            }
        });
        viewHolderOther.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gallery != null) {
                    //友盟记录
                    MobclickAgent.onEvent(UiUtils.getContext(), "searchgalleryresult");
                    // The account home page gets the id, the name (empty if missing) and the
                    // avatar as cover, in a string map.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", gallery.user_id + "");//userId
                    map.put("name", StringUtils.nullToEmpty(gallery.user_nickname));//用户名
                    map.put("cover", gallery.user_avatar);//用户头像
                    UiUtils.startActivity(AccountHomeActivity_reverse.class, map);//开始账号主页
                }
            }
        });
        return false;
    }

    @Override
    public int getDataCount() {
        // Null accounts count as zero rows, which happens after a first page whose data field was
        // null.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public void onRetry() {
        // Shows the loading state, then requests the first page again for the current keyword.
        showLoading();
        loadFirstPage();
    }

    /**
     * 更新订阅按钮状态
     */
    private void updateSubscribeButton(TextView view, boolean subscribe) {
        // The selected state and the text color both follow subscribe, so the subscribed and
        // unsubscribed looks come from one flag.
        if (subscribe) {
            //已订阅
            view.setText(UiUtils.formatText(UiUtils.getString(R.string.subscribeText)));
            view.setSelected(true);
            view.setTextColor(Color.parseColor("#ea6e7c"));//粉色
        } else {
            //未订阅
            view.setText(UiUtils.formatText(UiUtils.getString(R.string.subscribeText_add)));
            view.setSelected(false);
            view.setTextColor(Color.parseColor("#90000000"));//灰色
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore() {
        // Runs only after a full first page (loadedCount at least pageSize) and with a keyword
        // set, so a short first page stops paging for that search.
        if (loadedCount >= pageSize && !TextUtils.isEmpty(keyword)) {
            if (accounts == null) {
                setLoadMoreEnabled(true);
            } else {
                // enabled stops requests from overlapping. It is set here and cleared only in
                // onError and saveJson, so another page can be requested only after one of those
                // callbacks runs.
                if (!enabled) {
                    enabled = true;
                    loadMoreEnabled = false;
                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    // Asks for loadStep rows starting at offset loadedCount; after a first page of
                    // 10, this asks for 7 rows from offset 10.
                    HttpClient.request(buildSearchUrl(keyword), SearchActivity.class, RequestParams.create("" + loadedCount, "" + loadStep), new SearchGalleryBeanParser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
                                SearchGalleryResultBean dto = (SearchGalleryResultBean) object;
                                if (1 == dto.success && dto.data != null && !dto.data.isEmpty()) {
                                    // loadedCount grows by loadStep whatever size came back, so 10
                                    // becomes 17.
                                    loadedCount += loadStep;
                                    //刷新
                                    int positionStart = accounts.size() + 1;
                                    accounts.addAll(dto.data);
                                    notifyItemRangeInserted(positionStart, dto.data.size());//告知加入部分
                                } else {
                                    // A failed status or null or empty data turns load-more back
                                    // on and hides the footer, as long as the list view exists.
                                    setLoadMoreEnabled(true);
                                    if ((footView != null) && (recyclerView != null)) {
                                        footView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setLoadMoreEnabled(true);
                            }
                        }

                        @Override
                        public void onError(String exception) {
                            // Clearing enabled lets the next loadMore try again after an error.
                            enabled = false;
                            Logger.d(exception);
                            setLoadMoreEnabled(true);
                        }

                        @Override
                        public void saveJson(String json) {
                            // enabled is cleared here too, which lets another page be requested.
                            enabled = false;
                        }
                    });
                }
            }
        }
    }
}
