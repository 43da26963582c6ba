/*
 * Loads one ranked list of galleries in a single request when the adapter is built, and again on
 * retry. It keeps the ranking name, ranking type and item list, and shows them below a fixed
 * header with a loading footer. The first data position gets its own layout and item type 0, and
 * every other row is type 99. The ranking type sent by the server decides how each row is bound:
 * type 1 hides the arts icon and opens the detail screen by story id, and type 2 shows the icon
 * and pads the title. There is no paging, and the footer is collapsed to zero height once any
 * response arrives.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.FindHotListBean;
import com.eldevel.yuntoosearch.bean.parser.FindHotListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.LoopViewPagerHotPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindHotPagerListAdapter extends BaseRecyclerViewAdapter {
    private final int viewType = 0;
    /**
     * Requested with empty default params, so the server always returns one page, the whole
     * ranking.
     */
    private final String listUrl = ApiConfig.BASE_URL + "/v2/gallery/hot_list/";
    /**
     * Null until the first successful response; getDataCount treats null as zero rows, and each
     * success replaces the list rather than appending to it.
     */
    private List<FindHotListBean.DataEntity.GalleryListEntity> galleryList;
    /**
     * Optional and set through setListener; only hide() is called, and only on success, so a
     * listener set after the response has arrived is never hidden by it.
     */
    private LoadingFooter listener;
    private String rankingName;
    /**
     * Stays 0 until a response sets it; bindItem only handles 1 and 2, so any other value binds
     * just the number, image and read count.
     */
    private int rankingType;
    private boolean autoLoad = true;

    /**
     * The request starts before the head and foot views are set, which is why every callback
     * checks footView for null before touching it.
     */
    public FindHotPagerListAdapter() {
        loadFirstPage();
        setHeadView(UiUtils.inflate(R.layout.item_head_50dp));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
    }

    private void loadFirstPage() {
        HttpClient.request(listUrl,
                RequestParams.create(), new FindHotListBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (listener != null) {
                            listener.hide();
                        }
                        // Sets the layout height to 0, which collapses the footer rather than
                        // changing its visibility; the same step runs on success, error and
                        // saveJson.
                        if (footView != null) {
                            ViewGroup.LayoutParams params = footView.getLayoutParams();
                            params.height = 0;
                            footView.setLayoutParams(params);
                        }

                        // A missing data or ranking_info object throws here and is only printed;
                        // fields assigned before the throw keep their new values.
                        try {
                            FindHotListBean result = (FindHotListBean) response;
                            // Only a success flag of exactly 1 is accepted; any other value leaves
                            // the previous name, type and list in place.
                            if (1 == result.success) {
                                rankingName = result.data.ranking_info.ranking_name;
                                rankingType = result.data.ranking_info.ranking_type;
                                galleryList = result.data.gallery_list;
                                // A null gallery_list still replaces the old list, so the count
                                // drops to 0, but no refresh is requested in that case.
                                if (galleryList != null) {
                                    notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (footView != null) {
                            ViewGroup.LayoutParams params = footView.getLayoutParams();
                            params.height = 0;
                            footView.setLayoutParams(params);
                        }
                        Logger.d(error);
                    }

                    @Override
                    public void saveJson(String json) {
                        if (footView != null) {
                            ViewGroup.LayoutParams params = footView.getLayoutParams();
                            params.height = 0;
                            footView.setLayoutParams(params);
                        }
                    }
                }
        );
    }

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        return new FindHotViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int itemType) {
        View view;
        // Type 0 comes from getDataItemType for the first position and gets the larger top layout;
        // every other type uses the standard row.
        switch (itemType) {
            case 0:
                view = UiUtils.inflate(R.layout.item_findhot_top1);
                break;
            default:
                view = UiUtils.inflate(R.layout.item_findhot);
                break;
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {
        // Only position 0 maps to type 0; for example, position 0 gives 0 and position 5 gives 99.
        switch (position) {
            case 0:
                return 0;
        }
        return 99;
    }

    @Override
    protected void onHeaderBound() {

    }

    @Override
    protected boolean bindItem(ViewHolder holder, int position, int itemType) {
        final FindHotViewHolder viewHolder = (FindHotViewHolder) holder;
        // The item is captured as a final local so the click listener opens the row it was bound
        // for, even after the holder is reused.
        final FindHotListBean.DataEntity.GalleryListEntity item = galleryList.get(position);
        if (itemType == 0) {
            // Only the top row has top1TitleView, so the ranking name is set only for type 0; a
            // null or empty name shows as empty text.
            viewHolder.top1TitleView.setText(UiUtils.text(TextUtils.isEmpty(rankingName) ? "" : rankingName));
        }
        // The rank shown is 1-based: position 0 shows "1" and position 9 shows "10".
        viewHolder.numberView.setText(UiUtils.text((position + 1) + ""));
        ImageLoader.load(item.cover, viewHolder.imageView);
        viewHolder.readCountView.setText(UiUtils.text(UserManager.format(item.read_count)));
        switch (rankingType) {
            case 1:
                viewHolder.artsIconView.setVisibility(View.GONE);
                // Holders are reused across rows, so each branch sets line mode, max lines and
                // info visibility explicitly: the top row gets one line plus a description, and
                // the others get two lines with the description hidden.
                if (itemType == 0) {
                    viewHolder.titleView.setSingleLine(true);
                    viewHolder.titleView.setMaxLines(1);
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.titleView.setSingleLine(false);
                    viewHolder.titleView.setMaxLines(2);
                    viewHolder.infoView.setVisibility(View.GONE);
                }

                viewHolder.titleView.setText(UiUtils.text(StringUtils.decode(item.item_name)));
                // The description is set even when infoView is GONE, so it is ready if the holder
                // is later shown as a top row.
                viewHolder.infoView.setText(UiUtils.text(StringUtils.decode(item.description)));

                // The top row is clicked through top1ClickView, which the holder only looks up
                // when its tag is 0; other rows use the whole item view.
                View clickView = itemType == 0 ? viewHolder.top1ClickView : holder.itemView;
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            Map<String, String> data = new HashMap<>();
                            // The detail screen receives the item id as a string under the key
                            // "storyId".
                            data.put("storyId", "" + item.item_id);
                            UiUtils.startActivity(DetailActivity_revise.class, data);
                        }
                    }
                });
                break;
            case 2:
                viewHolder.artsIconView.setVisibility(View.VISIBLE);
                if (itemType == 0) {
                    viewHolder.titleView.setSingleLine(true);
                    viewHolder.titleView.setMaxLines(1);

                    viewHolder.infoView.setVisibility(View.VISIBLE);

                    viewHolder.titleView.setText(UiUtils.text(StringUtils.decode(item.item_name)));
                } else {
                    viewHolder.titleView.setSingleLine(false);
                    viewHolder.titleView.setMaxLines(2);

                    viewHolder.infoView.setVisibility(View.GONE);

                    // Only non-top rows get the leading spaces before the decoded title; the top
                    // row in the branch above gets the plain title.
                    viewHolder.titleView.setText(UiUtils.text("　 " + StringUtils.decode(item.item_name)));
                }

                viewHolder.infoView.setText(UiUtils.text(StringUtils.decode(item.description)));

                View clickView1 = itemType == 0 ? viewHolder.top1ClickView : holder.itemView;
                clickView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            Map<String, String> data = new HashMap<>();
                            data.put("id", "" + item.item_id);
                            data.put("name", StringUtils.decode(item.item_name));
                            data.put("enName", "");
                            data.put("description", StringUtils.decode(item.description));
                            data.put("cover", item.cover);
                        }
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // Counts only data rows; the header and footer are not included.
        return galleryList == null ? 0 : galleryList.size();
    }

    public void setListener(LoadingFooter listener) {
        this.listener = listener;
    }

    @Override
    public void onRetry() {
        loadFirstPage();
    }

    /**
     * Every field starts null and is filled from the inflated layout; the top-row fields stay null
     * for rows whose tag is not 0.
     */
    public class FindHotViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private TextView top1TitleView;
        private TextView titleView;
        private TextView infoView;
        private TextView readCountView;
        private SimpleDraweeView imageView;
        private View top1ClickView;
        private TextView numberView;
        private View artsIconView;

        public FindHotViewHolder(View view) {
            super(view);
            // The view's tag must already hold an Integer; a missing tag throws on unboxing.
            int viewType = (int) view.getTag();
            // Lookups are skipped only when the tag is -2 and the view is a LoopViewPagerHotPager;
            // item views tagged 0 or 99 always get them.
            if (viewType != headerType || !(view instanceof LoopViewPagerHotPager)) {
                if (viewType == 0) {
                    top1TitleView = (TextView) view.findViewById(R.id.findItemTop1Title);
                    top1ClickView = view.findViewById(R.id.top1ClickLayout);
                }
                numberView = (TextView) view.findViewById(R.id.findItemNumber);
                titleView = (TextView) view.findViewById(R.id.findItemTitle);
                readCountView = (TextView) view.findViewById(R.id.findItemReadCount);
                imageView = (SimpleDraweeView) view.findViewById(R.id.findItemImage);
                infoView = (TextView) view.findViewById(R.id.findItemInfo);
                artsIconView = view.findViewById(R.id.findHotItemArtsIcon);
            }
        }
    }
}
