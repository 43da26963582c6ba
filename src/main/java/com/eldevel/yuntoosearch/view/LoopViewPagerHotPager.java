/*
 * Shows the discovery-page banner carousel: a HeadViewPager with an underline indicator, where
 * each page is an image with optional intro and name lines. Data is loaded first from JSON cached
 * under CACHE_FIND_HOT_BANNER and then from the network, whose raw response replaces that cache.
 * Both routes end in setData, which swaps the list, refreshes the adapter and returns to the first
 * page. Every page is inflated fresh, and a click records an analytics event before acting on
 * banner_type.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.bean.FindHotBannerBean;
import com.eldevel.yuntoosearch.bean.parser.FindHotBannerBeanParser;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页热门轮换ViewPager 自定义控件。
 */
public class LoopViewPagerHotPager extends FrameLayout {

    private final String TAG = "LoopViewPagerHotPager";
    private Context context;
    /**
     * Endpoint for the discovery banners, built per instance from the shared base URL.
     */
    private final String requestUrl = ApiConfig.BASE_URL+"api/banner/discovery/";
    private HeadViewPager viewPager;
    private HomeViewPagerAdapter adapter;
    /**
     * Banner list read by the adapter. It is null until data arrives, and the pager shows zero
     * pages while it is null.
     */
    private List<FindHotBannerBean.DataEntity> findHotBannerList;

    public LoopViewPagerHotPager(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPagerHotPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LoopViewPagerHotPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Run by every constructor. The adapter and indicator are attached before any data exists, and
     * the indicator gets a fixed selected colour with fading off. Cached data is then shown and
     * the network refresh started.
     */
    private void initView(Context context) {
        this.context = context;

        /** 加载这个布局进来 */
        View view = View.inflate(context, R.layout.item_loopviewpager_hotpager, this);

        viewPager = (HeadViewPager) view.findViewById(R.id.loopViewPager);

        if (adapter == null) {//创建
            adapter = new HomeViewPagerAdapter();
        }
        viewPager.setAdapter(adapter);

        // 设置viewpager指示器
        UnderlinePageIndicator indicator = (UnderlinePageIndicator)view.findViewById(R.id.loopIndicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.colorSun));


        // 缓存
        String json = UserManager.getPreferences().getString("CACHE_FIND_HOT_BANNER", "");
        // The empty default means nothing is cached. Parse failures are only logged, so the
        // network request can still fill the list.
        if (!TextUtils.isEmpty(json)) {
            try {
                FindHotBannerBean findHotBannerBean = new Gson().fromJson(json, FindHotBannerBean.class);
                setData(findHotBannerBean.data);
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
            }
        }

        // 网络请求数据
        requestData();
    }

    /**
     * Each call fetches again. On success setData replaces the list, and saveJson stores the raw
     * response synchronously via commit for the next start.
     */
    public void requestData() {
        HttpClient.request(requestUrl, RequestParams.create(), new FindHotBannerBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Wrapped so a wrong result type or a null data field is logged rather
                        // than thrown.
                        try {
                            FindHotBannerBean homeBannerBean = (FindHotBannerBean) data;
                            setData(homeBannerBean.data);
                        } catch (Exception e) {
                            Log.e(TAG, "  getDataByNet data异常");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        Logger.error(errMsg);
                    }

                    @Override
                    public void saveJson(String json) {
                        UserManager.getPreferences().edit().putString("CACHE_FIND_HOT_BANNER", json).commit();
                    }
                });
    }

    /**
     * Unlike the home carousel, there are no kept page views to reset. The adapter is notified and
     * the pager scrolls to page 0, and a null list simply shows no pages.
     */
    public void setData(List<FindHotBannerBean.DataEntity> list) {
        this.findHotBannerList = list;

        if (adapter != null) {
            viewPager.getMyPagerAdapter().notifyDataSetChanged();

            viewPager.setCurrentItem(0, true);
        }

    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Plain adapter without indicator icons. Pages are keyed by their own view and are never
     * reused.
     */
    private class HomeViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return findHotBannerList == null ? 0 : findHotBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Called only for positions below getCount, so the list is non-null here.
            final FindHotBannerBean.DataEntity dataEntity = findHotBannerList.get(position);

            View view = UiUtils.inflate(R.layout.item_loopviewpager_findhot);
            SimpleDraweeView itemImage = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv);
            TextView intro = (TextView) view.findViewById(R.id.loopViewPagerInfo_intro);
            TextView name = (TextView) view.findViewById(R.id.loopViewPagerInfo_name);

            // The intro line is hidden when empty so the page does not show a blank line.
            String introStr = dataEntity.intro;
            if (TextUtils.isEmpty(introStr)) {
                intro.setVisibility(View.GONE);
            } else {
                intro.setText(UiUtils.toDisplayText(introStr));
                intro.setVisibility(View.VISIBLE);
            }


            // The name depends on banner_type. Types 1 and 3 use story_title, and type 2 uses
            // gallery_name, falling back to gallery_en_name when that is empty. Any other type
            // leaves the empty string, which hides the name line. For example, a type 2 banner
            // with an empty gallery_name and a set gallery_en_name shows the English name.
            String nameStr = "";
            switch (dataEntity.banner_type) {
                case 1:
                    nameStr = dataEntity.story_title;
                    break;
                case 2:
                    nameStr = dataEntity.gallery_name;
                    if (TextUtils.isEmpty(nameStr)) {
                        nameStr = dataEntity.gallery_en_name;
                    }
                    break;
                case 3:
                    nameStr = dataEntity.story_title;
                    break;
            }
            if (TextUtils.isEmpty(nameStr)) {
                name.setVisibility(View.GONE);
            } else {
                name.setText(UiUtils.toDisplayText(nameStr));
                name.setVisibility(View.VISIBLE);
            }

            ImageLoader.display(dataEntity.cover, itemImage);
            container.addView(view);

            // The listener uses the entity taken from the list when the page was built, so it acts
            // on that entry even after a reload until the page is rebuilt.
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataEntity == null) {
                        return;
                    }

                    Map<String, String> params = null;
                    // Every click is counted as the findpptclick event before the type is
                    // examined.
                    MobclickAgent.onEvent(UiUtils.getCurrentActivity(), "findpptclick");

                    switch (dataEntity.banner_type) {
                        case 1://系列详细页
                            params = new HashMap<>();
                            params.put("detailUrl", UserManager.buildDetailUrl("" + dataEntity.story_id,""+dataEntity.gallery_id));
                            params.put("storyId", "" + dataEntity.story_id);
                            UiUtils.startActivity(DetailActivity_revise.class, params);

                            break;
                        case 2://tag
                            params = new HashMap<>();
                            params.put("id", "" + dataEntity.gallery_id);
                            params.put("name", StringUtils.normalize(dataEntity.gallery_name));
                            params.put("enName", StringUtils.normalize(dataEntity.gallery_en_name));
                            params.put("description", StringUtils.normalize(dataEntity.intro));
                            params.put("cover", dataEntity.cover);

                            break;
                        case 3://跳转到H5页
                            // Opens the web screen only when ref_url is non-empty. It passes the
                            // title and intro normalised and the cover as-is.
                            if (!TextUtils.isEmpty(dataEntity.ref_url)) {
                                params = new HashMap<>();
                                params.put("loadUrl", dataEntity.ref_url);
                                params.put("title", StringUtils.normalize(dataEntity.story_title));
                                params.put("cover", dataEntity.cover);
                                params.put("info", StringUtils.normalize(dataEntity.intro));
                                UiUtils.startActivity(com.eldevel.yuntoosearch.activity.TopicActivity.class, params);
                            }
                            break;
                    }
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view. Since views are never kept, a later visit inflates the page
            // and loads the image again.
            container.removeView((View) object);
        }
    }

}
