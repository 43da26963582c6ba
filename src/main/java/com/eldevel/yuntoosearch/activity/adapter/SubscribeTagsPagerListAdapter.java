/*
 * Shows the signed-in user's subscribed picture tags as a two-column grid of square cover images
 * with names, fetched in pages from the member's picture_tags endpoint. The constructor installs
 * header and footer views and starts the first request for 8 tags. A successful first page sets
 * offset to 8, which is the only thing that lets loadMore run; each later call asks for 6 more
 * from that offset and appends them. Tapping a tag runs a search for its displayed name, and
 * refresh resets the inherited load state before requesting the first page again.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.MySubscribeTagsActivity;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.TagsListBean;
import com.eldevel.yuntoosearch.bean.parser.TagsListBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SubscribeTagsPagerListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Count of tags already requested. It stays 0 until the first page succeeds with non-null
     * data, then becomes 8 and grows by 6 per non-empty page (8, 14, 20…).
     */
    private int offset = 0;
    private int pageSize = 6;
    /**
     * The first request asks for 8 tags and each loadMore asks for pageSize, 6, so the offsets
     * line up with what was fetched.
     */
    private int initialPageSize = 8;
    private boolean hasMore = false;
    private LoadingFooter loader;

    /**
     * Built per call from the current user's id, so a user id of 42 gives BASE_URL +
     * "api/member/42/picture_tags/".
     */
    private String buildTagsUrl(String userid) {
        return ApiConfig.BASE_URL + "api/member/" + userid + "/picture_tags/";
    }

    public SubscribeTagsPagerListAdapter() {
        View nullFoot = UiUtils.inflate(R.layout.nullview);
        View footView = UiUtils.inflate(R.layout.item_foot_loadingview);
        setHeaderView(nullFoot);
        setFooterView(footView);
        loadTags();
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new SubscribeTagsPagerListAdapter.SubscribeTagsPagerViewHolder(view);
    }

    /**
     * Sizes each cell as a square half the list width minus one spacing: width 1080 and base6dp 18
     * give (1080 - 18) / 2 = 531 px per side.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View convertView = UiUtils.inflate(R.layout.item_subscribe_tags);
        // Without an attached RecyclerView the layout's own size for imageLayout is kept; if
        // reading the sizes throws, imgWidth stays 0 and the image area gets 0×0 params.
        if (recyclerView != null) {
            int imgWidth = 0;
            try {
                int width = recyclerView.getWidth();
                int base6 = UiUtils.getDimen(R.dimen.base6dp);
                imgWidth = (width - base6) / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            convertView.findViewById(R.id.imageLayout).setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth));
        }
        return convertView;
    }

    @Override
    protected int getDataItemType(int position) {
        // Every data row uses the same view type, so createItemView and bindItem need no type
        // switch.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holders, final int position, int viewType) {
        final SubscribeTagsPagerViewHolder viewHolder = (SubscribeTagsPagerViewHolder) holders;
        TagsListBean.DataEntity entity = entityList.get(position);
        if (entity != null)
            try {
                ImageLoader.display(entity.picture_tag_cover, viewHolder.tagImage);
                String title = entity.picture_tag_name_ch;
                // Falls back to the English tag name only when the Chinese one is null or empty.
                if (TextUtils.isEmpty(title)) {
                    title = entity.picture_tag_name_en;
                }
                viewHolder.tagName.setText(UiUtils.formatText(StringUtils.normalize(title)));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Searches with the text as shown, that is the normalized and
                            // formatted title, not the raw entity field.
                            UserManager.search(viewHolder.tagName.getText().toString(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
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
        return entityList == null ? 0 : entityList.size();
    }

    private List<TagsListBean.DataEntity> entityList;

    /**
     * The callback replaces entityList wholesale and sets offset only when data arrives, so a
     * failed first load leaves loadMore blocked by its offset guard.
     */
    private void loadTags() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        HttpClient.request(buildTagsUrl(UserManager.getUser().USER_ID), MySubscribeTagsActivity.class, RequestParams.create("0", initialPageSize + ""), new TagsListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object bean) {
                if (loader != null) {
                    loader.hide();
                }
                try {
                    TagsListBean tagsListBean = (TagsListBean) bean;
                    if (1 == tagsListBean.success) {
                        entityList = tagsListBean.data;
                        if (entityList != null) {
                            notifyDataSetChanged();
                            // Setting offset to 8 here is what unlocks loadMore; a success code
                            // with null data leaves it at 0.
                            offset = initialPageSize;
                        }
                    } else {
                        if (footView != null) {
                            showFooterTip(UiUtils.getString(R.string.reloadTip_nodata));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (footView != null) {
                        showFooterTip(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                }
            }

            @Override
            public void onError(String error) {
                Logger.logError(error);
                if (footView != null) {
                    showFooterTip(UiUtils.getString(R.string.reloadTip));
                }
                // Error and saveJson end with the same EventBus call carrying LoadedEvent(true),
                // whichever way the request finishes.
                EventBus.getDefault().post(new LoadedEvent(true));
            }

            @Override
            public void saveJson(String json) {
                EventBus.getDefault().post(new LoadedEvent(true));
            }
        });
    }

    @Override
    protected void loadMore() {
        // Until a first page has loaded, offset is below 8 and paging does nothing, so loadMore
        // cannot race the initial request.
        if (offset < initialPageSize) {
            return;
        }
        if (entityList == null) {
            setNoMoreData(true);
            return;
        }
        // The inherited enabled flag marks a request in flight; it is set before the request and
        // cleared only by the onError and saveJson callbacks.
        if (enabled)
            return;
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // Requests the next 6 tags from the current offset; with 8 loaded the parameters are "8"
        // and "6".
        HttpClient.request(buildTagsUrl(UserManager.getUser().USER_ID), MySubscribeTagsActivity.class, RequestParams.create(offset + "", pageSize + ""), new TagsListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object bean) {
                try {
                    TagsListBean tagsListBean = (TagsListBean) bean;
                    if (1 == tagsListBean.success && tagsListBean.data != null && !tagsListBean.data.isEmpty()) {
                        // A non-empty page advances the offset by 6 and leaves paging on. A
                        // failure code, null or empty data, or an exception sets
                        // no-more-data.
                        offset += pageSize;
                        if (entityList != null) {
                            // With 8 tags held and 6 received, pos is 8 and the inserted range is
                            // reported from position 9 for 6 items.
                            int pos = entityList.size();
                            entityList.addAll(tagsListBean.data);
                            notifyItemRangeInserted(pos + 1, tagsListBean.data.size());
                        }
                    } else {
                        setNoMoreData(true);
                        // The footer is hidden only when both it and the list view exist.
                        if (footView != null && recyclerView != null) {
                            footView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setNoMoreData(true);
                }
            }

            @Override
            public void onError(String error) {
                // A failed request frees the in-flight flag but also stops further paging.
                SubscribeTagsPagerListAdapter.this.enabled = false;
                Logger.logError(error);
                setNoMoreData(true);
            }

            @Override
            public void saveJson(String json) {
                SubscribeTagsPagerListAdapter.this.enabled = false;
            }
        });
    }

    @Override
    public void refresh() {
        // The load state is reset before the first page is requested again, so paging flags from
        // the old list do not block the new one.
        resetLoadState();
        loadTags();
    }

    public class SubscribeTagsPagerViewHolder extends ViewHolder {
        private SimpleDraweeView tagImage;
        private TextView tagName;
        private YT_TextView subscribeButton;

        public SubscribeTagsPagerViewHolder(View itemView) {
            super(itemView);
            tagImage = (SimpleDraweeView) itemView.findViewById(R.id.tagImage);
            tagName = (TextView) itemView.findViewById(R.id.tagName);
            subscribeButton = (YT_TextView) itemView.findViewById(R.id.subscribeButton);
        }

    }
}
