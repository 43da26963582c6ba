/*
 * Shows every picture tag in a paged grid, each cell with a cover image, a name and a subscribe
 * toggle. The constructor loads a first page of firstPageSize tags. Binding any of the last
 * loadMoreSize positions of a list of at least that size calls loadMore, which appends pages
 * starting at tagOffset and uses the base class's enabled flag to allow one request at a time.
 * Tapping a cell toggles the subscription through UserManager: the button is updated before the
 * request and kept disabled until the answer arrives.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AllTagsActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.TagsListBean;
import com.eldevel.yuntoosearch.bean.parser.TagsListBeanParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.List;

/**
 * Paged list of all picture tags.
 */

public class AllTagsPagerListAdapter extends BaseRecyclerViewAdapter {

    private List<TagsListBean.DataEntity> tags;
    private final String tagListUrl = ApiConfig.BASE_URL + "api/picture/tag_list";
    /**
     * Stays 0 until the first page succeeds, which blocks loadMore; then it becomes 30, 50, 70 and
     * so on.
     */
    private int tagOffset = 0;
    private int loadMoreSize = 20;
    private int firstPageSize = 30;
    private boolean loaded = false;
    private LoadingFooter loadListener;

    // ---------------------------------------------------------
    public AllTagsPagerListAdapter() {
        setHeadView(UiUtils.inflate(R.layout.nullview));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
        loadTags();
    }

    // ---------------------------------------------------------
    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        return new AllTagsPagerViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = UiUtils.inflate(R.layout.item_alltags);
        // When the adapter is attached, the image area is made square at a third of the list width
        // minus one dimen, e.g. a 1080px width and a 24px dimen give 352px; if the width call
        // throws, the size stays 0.
        if (recyclerView != null) {
            int imageWidth = 0;
            try {
                imageWidth = (recyclerView.getWidth() - UiUtils.getDimen(R.dimen.base8dp)) / 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.findViewById(R.id.imageLayout).setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {
        // All cells share one type; there is no header, unlike positions in other adapters.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, int position, int viewType) {
        final AllTagsPagerViewHolder viewHolder = (AllTagsPagerViewHolder) holder;
        // Positions map straight to the list index because there is no header row.
        final TagsListBean.DataEntity tag = tags.get(position);
        if (tag == null) {
            return false;
        }
        try {
            ImageLoader.display(tag.picture_tag_cover, viewHolder.tagImage);
            String name = tag.picture_tag_name_ch;
            // The Chinese name is shown when present; otherwise the English name.
            if (TextUtils.isEmpty(name)) {
                name = tag.picture_tag_name_en;
            }
            viewHolder.tagName.setText(UiUtils.toText(StringUtils.clean(
                    name)));
            viewHolder.subscribeButton.setSelected(tag.is_subscribed);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users are sent to login with continueFlag set to false, and no
                    // request is made.
                    if (!UserManager.isLogin()) {
                        Intent intent = new Intent();
                        intent.putExtra("continueFlag", false);
                        UiUtils.startActivity(LoginActivity.class, intent);
                    } else {
                        // disable button
                        viewHolder.subscribeButton.setEnabled(false);
                        viewHolder.subscribeButton.setSelected(!tag.is_subscribed);
                        // click event
                        UserManager.subscribeTag("" + tag.picture_tag_id,
                                !tag.is_subscribed, new UserManager.ResultCallback() {
                                    @Override
                                    public void onSuccessResult(boolean isSuccess) {
                                        // Only success flips the stored flag; on failure the
                                        // selection is restored from the unchanged flag, and the
                                        // button is re-enabled in both cases.
                                        if (isSuccess) {
                                            tag.is_subscribed = !tag.is_subscribed;
                                        } else {
                                            viewHolder.subscribeButton.setSelected(
                                                    tag.is_subscribed);
                                        }
                                        viewHolder.subscribeButton.setEnabled(true);
                                    }

                                    @Override
                                    public void successTotal(int total) {

                                    }
                                });
                    }
                }
            });
            // Paging only starts once at least 30 tags are loaded and a cell in the last 20
            // positions binds, e.g. with 30 tags positions 10 to 29 trigger it.
            if (tags.size() >= firstPageSize && position >= tags.size() - loadMoreSize) {
                loadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // Zero before the first page arrives, which leaves the empty view in charge.
        return tags == null ? 0 : tags.size();
    }

    // ---------------------------------------------------------
    private void loadTags() {
        if (footView != null) footView.setVisibility(View.VISIBLE);
        HttpClient.requestFor(tagListUrl,
                AllTagsActivity.class,
                RequestParams.page("0", "" + firstPageSize),
                new TagsListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // stop animation
                        if (loadListener != null) {
                            loadListener.stopLoading();
                        }
                        try {
                            TagsListBean result = (TagsListBean) response;
                            // A rejected first page shows the no-data tip through showNoMore and
                            // keeps the list empty.
                            if (1 != result.success) {
                                if (footView != null)
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                return;
                            }
                            tags = result.data;
                            if (tags != null) {
                                notifyDataSetChanged();
                                // Offset is set only with data present, which is what lets
                                // loadMore pass its first guard.
                                tagOffset = firstPageSize;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (footView != null)
                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    }

                    @Override
                    public void onError(String response) {
                        // A transport error shows the reload tip instead of the no-data tip.
                        Logger.d(response);
                        if (footView != null)
                            showNoMore(UiUtils.getString(R.string.reloadTip));
                    }

                    @Override
                    public void saveJson(String json) {
                    }
                });
    }

    @Override
    protected void loadMore() {
        // Returns until the first page has succeeded.
        if (tagOffset < firstPageSize) {
            return;
        }
        if (tags == null) {
            setLoadMoreEnabled(true);
            return;
        }
        // enabled marks a request in flight; onError and saveJson below clear it.
        if (enabled) return;
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null)
            footView.setVisibility(View.VISIBLE);
        HttpClient.requestFor(tagListUrl,
                AllTagsActivity.class,
                RequestParams.page("" + tagOffset, "" + loadMoreSize),
                new TagsListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            TagsListBean result = (TagsListBean) response;
                            if (1 != result.success
                                    || result.data == null || result.data.isEmpty()) {
                                setLoadMoreEnabled(true);
                                if (footView != null && recyclerView != null) {
                                    footView.setVisibility(View.GONE);
                                }
                                return;
                            }
                            // The offset grows by the requested 20, not by the number of tags
                            // returned.
                            tagOffset += loadMoreSize;
                            if (tags != null) {
                                // Taken from the size before addAll, e.g. 30 tags give 31.
                                int positionStart = tags.size() + 1;
                                tags.addAll(result.data);
                                notifyItemRangeInserted(positionStart, result.data.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setLoadMoreEnabled(true);
                        }
                    }

                    @Override
                    public void onError(String response) {
                        enabled = false;
                        Logger.d(response);
                        setLoadMoreEnabled(true);
                    }

                    @Override
                    public void saveJson(String json) {
                        enabled = false;
                    }
                });
    }

    @Override
    public void onRetry() {
        // Retry runs the first-page load again, which replaces tags with a fresh list.
        showLoading();
        loadTags();
    }

    // ---------------------------------------------------------
    public class AllTagsPagerViewHolder extends ViewHolder {
        private SimpleDraweeView tagImage;
        private YT_TextView tagName;
        private View subscribeButton;

        public AllTagsPagerViewHolder(View itemView) {
            super(itemView);

            tagImage = (SimpleDraweeView) itemView.findViewById(R.id.tagImage);
            tagName = (YT_TextView) itemView.findViewById(R.id.tagName);
            // Kept as a plain View because only its selected and enabled states are used.
            subscribeButton = itemView.findViewById(R.id.subscribeButton);
        }
    }
}
