/*
 * Feeds a RecyclerView with a paged image list shown under a zero-height header and above a loading
 * footer. The constructor first shows the last cached first page from preferences, then
 * loadFirstPage fetches a fresh first page that replaces dataList wholesale. bindItem sizes each
 * cell to its image's aspect ratio and picks a subsampling view for oversized images or the drawee
 * for the rest; binding near the end calls loadMore. loadMore uses loadedCount as the offset and
 * the enabled flag to allow only one request at a time. On click, dataList is handed to the detail
 * screen through BaseApplication.detailImageList.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.ImageDetailActivity_revise;
import com.eldevel.yuntoosearch.activity.MainActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.EmptyView_H;
import com.eldevel.yuntoosearch.view.TagsView_AddText;

import java.io.File;
import java.util.List;

public class EldevelPagerListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Told via onLoadFinished when the first-page refresh succeeds, before the result is parsed;
     * it is not called on error.
     */
    private LoadingFooter loadCallback;
    private List<EldevelImageListBean.DataEntity> dataList;
    /**
     * Offset for the next page request. It is set to pageSize once a first page exists and grows
     * by loadMoreStep per successful page. Example: after refresh it is 10, the next request asks
     * for offset "10", count "10", and success makes it 20. It grows by the step even when fewer
     * items come back.
     */
    private int loadedCount = 0;
    private int loadMoreStep = 10;
    private int pageSize = 10;
    private final String refreshUrl = ApiConfig.BASE_URL + "api/picture/refresh/";
    private final String listUrl = ApiConfig.BASE_URL + "api/picture/";
    private final String recommendTagUrl = ApiConfig.BASE_URL + "api/picture/recommend_tag/";
    /**
     * Highest position above 1 bound so far. Only positions past it play the slide-in animation,
     * so scrolling back up does not replay it. Starting at 1 means positions 0 and 1 never
     * animate.
     */
    private int lastAnimatedPosition = 1;

    private boolean hasPendingLoad = false;
    /**
     * Sets a zero-height header and the loading footer, then restores the cached list so content
     * shows before the network answers.
     */
    public EldevelPagerListAdapter() {
        setHeadView(new EmptyView_H(UiUtils.getContext(),UiUtils.dpToPx( 0),
                UiUtils.getColor(R.color.color_ffffff)));
        setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
        // 缓存
        String cacheStr = UserManager.getPreferences().getString("CACHE_ELDEVEL_LIST", "");
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                EldevelImageListBean cacheInfo = JsonUtils.fromJson(cacheStr, EldevelImageListBean.class);
                // Only a cached payload marked success == 1 is used; a parse failure leaves
                // dataList null and the adapter empty until the refresh returns.
                if (1 == cacheInfo.success) {
                    dataList = cacheInfo.data;
                    if(dataList!=null){
                        // Marking a full page as loaded lets loadMore page on from the cached list
                        // without waiting for the refresh.
                        loadedCount=pageSize;
                    }
                }
            } catch (Exception e) {
                Logger.d("缓存解析异常");
                e.printStackTrace();
            }
        }
        // Every new adapter asks the server for a fresh first page even when a cache was shown.
        loadFirstPage();
    }

    @Override
    protected BaseRecyclerViewAdapter.ViewHolder wrapViewHolder(View itemView) {
        return new ImageItemViewHolder(itemView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_eldevel_image);
    }

    @Override
    protected int getDataItemType(int position) {
        // All data rows share one view type, so every row inflates item_eldevel_image.
        return 99;
    }

    @Override
    protected boolean bindItem(BaseRecyclerViewAdapter.ViewHolder holder, int position, int viewType) {

        final ImageItemViewHolder imageHolder = (ImageItemViewHolder) holder;
        // The padding starts at base100dp and animates to 0 over 1000 ms, so a newly reached row
        // slides up into place.
        if (position>lastAnimatedPosition){
            holder.itemView.setPadding(0,UiUtils.getDimens(R.dimen.base100dp),0,0);
            ValueAnimator valueAnimator=ValueAnimator.ofInt(UiUtils.getDimens(R.dimen.base100dp),0).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    holder.itemView.setPadding(0,value,0,0);
                }
            });
            valueAnimator.start();
        }
        if (position>1) {
            lastAnimatedPosition = position;
        }

        EldevelImageListBean.DataEntity dataEntity = dataList.get(position);
        if (dataEntity != null) {
            try {
                // Tags show when either the intro or the tag list has text; setFlowTags is still
                // called when the view is GONE.
                if (!TextUtils.isEmpty(dataEntity.picture_intro)||!TextUtils.isEmpty(dataEntity.pro_tag_list)){
                    imageHolder.tagsView.setVisibility(View.VISIBLE);
                }else {
                    imageHolder.tagsView.setVisibility(View.GONE);
                }
                imageHolder.tagsView.setFlowTags(StringUtils.parseTags(dataEntity.pro_tag_list),
                        StringUtils.parseTags(dataEntity.picture_intro),1,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (recyclerView !=null) {
                    // The cell height follows the image aspect ratio over the list width minus
                    // base15dp. Example: width 1065 and a 800x600 image give ratio 1.333 and
                    // height 798.
                    int width = recyclerView.getWidth() - UiUtils.getDimens(R.dimen.base15dp);
                    int heightPx = dataEntity.image_height;
                    int widthPx = dataEntity.image_width;

                    WindowManager wm = (WindowManager) BaseApplication.getInstance()
                            .getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();

                    // Any zero (list not laid out yet, or missing image size) falls back to a
                    // fixed base122dp height, which also avoids dividing by a zero height.
                    if (width == 0 || heightPx == 0 || widthPx == 0) {
                        imageHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, UiUtils.getDimens(R.dimen.base122dp)));
                    } else {
                        int imgHeight = (int) (width / (float) (widthPx * 1.0 / heightPx));
                        // Very wide images are clamped up to base122dp so a row never gets thinner
                        // than the fallback height.
                        if (imgHeight <= UiUtils.getDimens(R.dimen.base122dp)) {
                            imgHeight = UiUtils.getDimens(R.dimen.base122dp);
                        }
                        // The layout width is always the full screen width, not the computed list
                        // width.
                        imageHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, imgHeight));
                    }
                }
                // Oversized images go to the subsampling view and ordinary ones to the drawee;
                // exactly one of the two is visible per bind, since the holder is reused.
                if (UiUtils.isOversized(dataEntity.image_width,
                        dataEntity.image_height,dataEntity.picture_id + "")) {
                    // 超大图则使用 ssiv 显示图片
                    imageHolder.imageView.setVisibility(View.GONE);
                    imageHolder.largeImageView.setVisibility(View.VISIBLE);
                    imageHolder.largeImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

                    try {
                        // Glide downloads the full file using the application context, so the
                        // request is not bound to an activity lifecycle. The callback then opens
                        // the file at scale 1, origin (0,0) and no rotation, with center-crop as
                        // the minimum scale.
                        final String requestUrl = dataEntity.image_url;
                        imageHolder.largeImageView.setTag(requestUrl);
                        Glide.with(BaseApplication.getInstance()).load(dataEntity.image_url).downloadOnly(new SimpleTarget<File>(){

                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                if (requestUrl == null || !requestUrl.equals(imageHolder.largeImageView.getTag())) {
                                    return;
                                }
                                showImage(resource, glideAnimation);
                            }

                            public void showImage(File resource, GlideAnimation<? super File> glideAnimation) {
                                imageHolder.largeImageView.setImage(ImageSource.uri(Uri.fromFile(resource)),
                                        new ImageViewState(1f, new PointF(0,0),
                                                SubsamplingScaleImageView.ORIENTATION_0));
                            }});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // 其他的使用自带的控件
                    imageHolder.imageView.setVisibility(View.VISIBLE);
                    imageHolder.largeImageView.setVisibility(View.GONE);

                    if(!TextUtils.isEmpty(dataEntity.image_ave)){
                        UserManager.showImageAve(dataEntity.image_ave,imageHolder.imageView);
                    }
                    // Ordinary images load straight from the URL into the drawee.
                    ImageLoader.load(dataEntity.image_url,imageHolder.imageView);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            imageHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i= new Intent();
                    // The detail screen receives the same list object by static reference plus the
                    // tapped index, not a copy.
                    BaseApplication.detailImageList=dataList;
                    i.putExtra("imageIndex",position);
                    UiUtils.startActivityWithIntent(ImageDetailActivity_revise.class,i);
                }
            });

            // Prefetch triggers only once at least 20 items are loaded and the bound position is
            // within the last 15. Example: with 20 items, positions 5 to 19 call loadMore. A list
            // shorter than 20 never pages from here.
            if (dataList.size() >= 20 && position >= dataList.size() - 15) {
                loadMore();
            }
        }
        return false;
    }


    @Override
    public int getDataCount() {
        // A null list, before the cache or server answers, counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 刷新获取最新数据
     */
    private synchronized void loadFirstPage() {

        if (footView !=null) {
            footView.setVisibility(View.VISIBLE);
        }
        HttpClient.request(refreshUrl, MainActivity.class,
                RequestParams.forPage("0", "" + pageSize), new EldevelImageListBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {

                        if (loadCallback != null) {
                            loadCallback.onLoadFinished();
                        }
                        try {
                            EldevelImageListBean serverListBean = (EldevelImageListBean) result;
                            if (1 == serverListBean.success) {
                                List<EldevelImageListBean.DataEntity> data = serverListBean.data;
                                if (data != null) {
                                    // The offset resets to one page, so paging restarts after the
                                    // fresh first page rather than after any pages loaded before.
                                    loadedCount = pageSize;
                                }
                                dataList = prepareList(data);

                                if (dataList != null) {
                                    notifyDataSetChanged();

                                    // An empty list is still applied, so stale rows are cleared
                                    // before the no-data tip appears.
                                    if (data.size() == 0) {
                                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                    }
                                } else {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }

                            } else {
                                if (footView != null) {
                                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (footView !=null) {
                                showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                            }
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        Logger.d(errMsg);
                        if (footView !=null) {
                            showNoMore(UiUtils.getString(R.string.reloadTip));
                        }
                    }

                    @Override
                    public void saveJson(String url) {
                        // The string handed to saveJson is what the constructor parses as JSON on
                        // the next launch; commit writes it synchronously.
                        UserManager.getPreferences().edit().putString("CACHE_ELDEVEL_LIST", url).commit();
                    }
                });

    }

    /**
     * Returns the list unchanged; both the refresh and paging results pass through it before use.
     */
    private List<EldevelImageListBean.DataEntity> prepareList(List<EldevelImageListBean.DataEntity> recommendTagItemList) {
        return recommendTagItemList;
    }


    @Override
    protected void loadMore() {

        // Paging starts only after a first page has been marked loaded. enabled acts as the
        // in-flight flag, so a second call during a request does nothing.
        if (loadedCount >= pageSize) {

            if (dataList == null) {
                setLoadMoreEnabled(true);
            }
            else if (!enabled) {

                // enabled is cleared only in onError and saveJson below, so no further page is
                // requested until one of those callbacks runs.
                enabled = true;
                loadMoreEnabled = false;

                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                HttpClient.request(listUrl, MainActivity.class,
                        RequestParams.forPage("" + loadedCount, "" + loadMoreStep),
                        new EldevelImageListBeanParser(), new HttpClient.ResponseCallback() {

                            @Override
                            public void onSuccess(Object result) {

                                try {
                                    EldevelImageListBean milestoneInfos = (EldevelImageListBean) result;
                                    if (1 == milestoneInfos.success && milestoneInfos.data != null && !milestoneInfos.data.isEmpty()) {

                                        if (milestoneInfos.data != null) {
                                            loadedCount += loadMoreStep;
                                        }
                                        List<EldevelImageListBean.DataEntity> copyList = milestoneInfos.data;
                                        // The +1 matches the header at adapter position 0.
                                        // Example: with 10 items, new rows are inserted from
                                        // adapter position 11.
                                        int startPosition = dataList.size() + 1;
                                        List<EldevelImageListBean.DataEntity> list = prepareList(copyList);
                                        // Appends in place to the same list the detail screen may
                                        // hold through BaseApplication.detailImageList.
                                        dataList.addAll(list);

                                        notifyItemRangeInserted(startPosition, list.size());

                                    } else {
                                        // 后台标记无更多内容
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
                            public void onError(String errMsg) {
                                // Clearing the flag lets the next bind near the end retry the same
                                // offset, since loadedCount did not advance.
                                enabled = false;
                                Logger.d(errMsg);
                                setLoadMoreEnabled(true);
                            }

                            @Override
                            public void saveJson(String url) {
                                // Page results are not cached; only the first page from the
                                // refresh endpoint is kept in preferences.
                                enabled = false;

                            }
                        });
            }
        }
    }

    @Override
    public void onRetry() {
        // The footer switches to loading, then the first page is fetched again from scratch.
        showLoading();
        loadFirstPage();
    }

    /**
     * Looks up the row's child views once per inflated row. imageView and largeImageView share the
     * image area, and bindItem toggles which one is shown.
     */
    private class ImageItemViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private TagsView_AddText tagsView;
        private FrameLayout imageLayout;
        private View clickView;
        private SimpleDraweeView imageView;
        private SubsamplingScaleImageView largeImageView;

        public ImageItemViewHolder(View itemView) {
            super(itemView);
            int id = (int) itemView.getTag();
            tagsView = (TagsView_AddText) itemView.findViewById(R.id.searchItemName);
            imageLayout=(FrameLayout) itemView.findViewById(R.id.itemImageLayout);
            clickView=itemView.findViewById(R.id.clickView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
            largeImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);




        }
    }
}
