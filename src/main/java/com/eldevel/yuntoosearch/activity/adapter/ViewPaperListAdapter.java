/*
 * Feeds a RecyclerView with a paged list of picture entries fetched over HTTP. It first shows a
 * cached copy of the first page from preferences, until the network answer arrives. The
 * constructor restores that cache, then loadFirstPage replaces entities and stores the raw
 * response back under the same key. loadMore appends further pages of pageStep items starting at
 * offset, and bindItem calls it as the user nears the end of the list. Each row shows a title,
 * intro text and either a normal image or a tiled large-image view, slides in with a padding
 * animation the first time it is reached, and opens a full-screen popup on tap.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.bean.parser.ViewpaperBeanParser;
import com.eldevel.yuntoosearch.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.EmptyView_H;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.io.File;
import java.util.List;

public class ViewPaperListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Index of the next item to request; it stays 0 until a first page (cached or fetched)
     * arrives, becomes pageSize then, and grows by pageStep for each appended page.
     */
    private int offset = 0;
    private int pageStep = 10;
    private int pageSize = 10;
    private List<EldevelImageListBean.DataEntity> entities;
    private Context context;
    /**
     * Highest row position already seen by bindItem; rows at or below it bind without the slide-in
     * animation.
     */
    private int maxPosition =1;

    /**
     * Returns the single request URL shared by the first-page and later-page loads; only the
     * paging parameters differ between them.
     */
    public String buildListUrl() {
        return ApiConfig.ACCESS_URL + "v3/picked_pic?client_type=2";
    }

    public ViewPaperListAdapter(Context context) {
        super();
        setHeadView(new EmptyView_H(UiUtils.getContext(), UiUtils.dp2px(0), UiUtils.getColor(R.color.color_ffffff)));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
        this.context = context;
        // Reads the raw JSON that saveJson stored on an earlier load, so rows can show before the
        // network answers; a parse failure is only logged.
        String pointList = UserManager.getPreferences().
                getString("CACHE_VIEW_PAPER_LIST", "");
        if (!TextUtils.isEmpty(pointList)) {
            try {
                EldevelImageListBean picked = JsonUtils.fromJson(pointList, EldevelImageListBean.class);
                if (1 == picked.success) {
                    entities = picked.data;
                    if (entities != null) {
                        // Marks the first page as present, so the offset >= pageSize check in
                        // loadMore lets the next page start after it.
                        offset = pageSize;
                    }
                }
            } catch (Exception e) {
                Logger.error("缓存解析异常");
                e.printStackTrace();
            }
        }
        // Runs even when the cache parsed, so cached rows show only until the fresh first page
        // replaces them.
        loadFirstPage();

    }


    private void loadFirstPage() {
        if (footView != null)
            footView.setVisibility(View.VISIBLE);
        // Always asks from position zero for pageSize items, so a retry starts the list over
        // rather than appending.
        HttpClient.request(buildListUrl(), RequestParams.build("0"
                , pageSize + ""), new EldevelImageListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object json) {
                if (listener != null)
                    listener.onLoadFinished();
                Logger.info("url信息：" + json.toString());
                try {
                    EldevelImageListBean bean = (EldevelImageListBean) json;
                    if (1 == bean.success) {
                        List<EldevelImageListBean.DataEntity> beanList = bean.data;
                        if (beanList != null) {
                            offset = pageSize;
                        }
                        // entities becomes the parsed list itself, so any rows loadMore had
                        // appended earlier are dropped.
                        entities = copyEntities(beanList);
                        if (entities != null) {
                            notifyDataSetChanged();
                            // A present but empty list still gets a full refresh, followed by the
                            // no-data tip in the footer.
                            if (beanList.size() == 0) {
                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                            }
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
            public void onError(String e) {
                Logger.error(e);
                if (footView != null) {

                    // A network failure shows the reload tip instead of the no-data tip, and the
                    // listener is still told the load ended.
                    showNoMore(UiUtils.getString(R.string.reloadTip));
                }
                if (listener != null)
                    listener.onLoadFinished();
            }

            @Override
            public void saveJson(String json) {
                // Writes the raw response to the key the constructor reads; this is how the next
                // adapter instance gets its cached first page.
                UserManager.getPreferences().edit().putString("CACHE_VIEW_PAPER_LIST", json).commit();
            }
        });
    }

    /**
     * Returns the very list it receives, so entities shares storage with the parsed bean.
     */
    private List<EldevelImageListBean.DataEntity> copyEntities(List<EldevelImageListBean.DataEntity> beanList) {
        return beanList;
    }


    //重试了
    @Override
    public void onRetry() {
        // Shows the loading state, then repeats the first-page request from offset zero.
        showLoading();
        loadFirstPage();
    }

    private LoadingFooter listener;

    public void setListener(LoadingFooter listener) {
        this.listener = listener;
    }

    @Override
    protected ViewHolder wrapViewHolder(View itemView) {
        return new PaperViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflate(R.layout.item_view_paper);
    }

    @Override
    protected int getDataItemType(int position) {
        // Every data row reports the same view type, so all rows are built from item_view_paper
        // and wrapped in PaperViewHolder.
        return 99;
    }

    @Override
    protected boolean bindItem(ViewHolder holder, int position, int i1) {
        final PaperViewHolder paperHolder = (PaperViewHolder) holder;
        // Slide-in for rows beyond the furthest one reached: top padding starts at base100dp and
        // animates to 0 over one second. Example: with maxPosition 5, binding position 6 animates
        // and raises maxPosition to 6, while rebinding 6 or any lower row on a scroll back does
        // not.
        if (position > maxPosition) {
            holder.itemView.setPadding(0, UiUtils.getDimension(R.dimen.base100dp), 0, 0);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.getDimension(R.dimen.base100dp), 0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获得当前动画的进度值，整型
                    int currentValue = (int) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, currentValue, 0, 0);
                }
            });
            valueAnimator.start();


        }
        // Positions 0 and 1 never raise maxPosition and never animate, since neither is greater
        // than the initial value 1.
        if (position > maxPosition)
            maxPosition = position;

        final EldevelImageListBean.DataEntity entity = entities.get(position);
        if (entity != null) {
            try {

                paperHolder.titleView.setText(UiUtils.formatText("#" + StringUtils.toSafeString(entity.picture_ref_info)));
                paperHolder.contentView.setText(UiUtils.formatText(StringUtils.toSafeString(entity.picture_intro)));

                // Chooses per entry between the plain image view and the subsampling view; exactly
                // one of the two is made visible.
                if (UiUtils.isLargeImage(entity.image_width, entity.image_height, entity.picture_id + "")) {
                    //是大图
                    paperHolder.imageView.setVisibility(View.GONE);
                    paperHolder.largeImageView.setVisibility(View.VISIBLE);
                    paperHolder.largeImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    paperHolder.largeImageView.setTag(entity);
                    try {
                        // Glide only downloads the file to disk; the subsampling view then decodes
                        // it in tiles from a file URI instead of receiving one bitmap.
                        Glide.with(BaseApplication.getInstance())
                                .load(entity.image_url)
                                .downloadOnly(new SimpleTarget<File>() {

                                    @Override
                                    public void onResourceReady(File obj,
                                                                GlideAnimation<? super File> glideAnimation) {
                                        if (paperHolder.largeImageView.getTag() != entity)
                                            return;
                                        // Starts the large image at scale 1.0 with center point
                                        // (0,0) and orientation 0.
                                        paperHolder.largeImageView.setImage(ImageSource.uri(Uri.fromFile(obj)),
                                                new ImageViewState(1.0f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                    }


                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    paperHolder.imageView.setVisibility(View.VISIBLE);
                    paperHolder.largeImageView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(entity.image_ave))
                        UserManager.setAverageColor(entity.image_ave, paperHolder.imageView);
                    ImageLoader.load(entity.image_url, paperHolder.imageView);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Prefetch trigger: once at least 20 entities are held, binding any of the last 15
            // rows calls loadMore. Example: with 20 entities, positions 5 through 19 trigger it;
            // the enabled flag in loadMore keeps repeated binds from sending duplicate requests.
            if (entities.size() >= 20) {
                if (position >= (entities.size() - 15)) {
                    loadMore();
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The entity is captured at bind time, so a recycled row opens the popup for
                    // whatever entry it last displayed.
                    showPopup(entity);
                }
            });
        }
        return false;
    }

    private void showPopup(EldevelImageListBean.DataEntity entity) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.popw_view_paper, null);

        PopupWindow pop = new PopupWindow(context);

        // -1 is the MATCH_PARENT value, so the popup covers the whole window; making it focusable
        // lets it take key events such as back.
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        UiUtils.initPopupView(pop, layout, entity);

        pop.setContentView(layout);

        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.popupAnimation2);
        // Anchors to the current activity's content view; that activity must be a BaseActivity or
        // the cast throws.
        pop.showAtLocation(((BaseActivity) UiUtils.getCurrentActivity()).getContentView(), Gravity.CENTER, 0, 0);

    }

    @Override
    public int getDataCount() {
        // Counts only data rows; a null list before any load counts as zero.
        return entities == null ? 0 : entities.size();
    }

    @Override
    protected void loadMore() {

        // Nothing pages until a first page has set offset to pageSize.
        if (offset >= pageSize) {
            if (entities == null)
                setLoadMoreEnabled(true);
            else {
                // enabled marks a request in flight. Only onError or saveJson clear it, so while
                // it stays true further calls do nothing.
                if (!enabled) {
                    enabled = true;
                    loadMoreEnabled = false;
                    if (footView != null)
                        footView.setVisibility(View.VISIBLE);
                    HttpClient.request(buildListUrl(), RequestParams.build(offset + ""
                            , pageStep + ""), new EldevelImageListBeanParser(), new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object json) {
                            try {
                                EldevelImageListBean bean = (EldevelImageListBean) json;
                                if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
                                    if (bean.data != null)
                                        offset += pageStep;
                                    // The inserted range starts one past the current entity count;
                                    // for example, with 20 entities, 10 new rows are reported from
                                    // position 21 through 30.
                                    int positionStart = entities.size() + 1;
                                    List<EldevelImageListBean.DataEntity> beans = copyEntities(bean.data);
                                    entities.addAll(beans);
                                    notifyItemRangeInserted(positionStart, beans.size());
                                } else {
                                    // A failed response or one with no data hides the footer, as
                                    // long as the adapter is attached to a RecyclerView and the
                                    // list holds items.
                                    setLoadMoreEnabled(true);
                                    if (footView != null)
                                        if (recyclerView != null && getDataCount() > 0) {
                                            footView.setVisibility(View.GONE);

                                        }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setLoadMoreEnabled(true);
                            }


                        }

                        @Override
                        public void onError(String e) {
                            enabled = false;
                            Logger.error(e);
                            setLoadMoreEnabled(true);
                        }

                        @Override
                        public void saveJson(String json) {
                            // Clears the in-flight flag once the response body arrives; unlike the
                            // first page, later pages are not written to the cache.
                            enabled = false;
                        }
                    });

                }
            }
        }

    }

    /**
     * Holds the two alternative image views plus the title and intro text; bindItem toggles which
     * image view is visible.
     */
    private class PaperViewHolder extends ViewHolder {
        private YT_TextView titleView;//标题
        private YT_TextView contentView;
        private SimpleDraweeView imageView;
        private SubsamplingScaleImageView largeImageView;
        private LinearLayout itemLayout;

        public PaperViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
            largeImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);
            titleView = (YT_TextView) itemView.findViewById(R.id.tv_title);
            contentView = (YT_TextView) itemView.findViewById(R.id.tv_content);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view_paper);
        }
    }
}
