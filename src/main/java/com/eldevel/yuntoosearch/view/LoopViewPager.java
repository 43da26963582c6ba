/*
 * Shows the home banner carousel: a HeadViewPager with a title line, an intro line and an icon
 * indicator. Banner data comes first from JSON cached in shared preferences under
 * CACHE_HOME_BANNER, then from a network request whose raw response is written back to that key.
 * Both paths end in setData, which swaps the list, drops the kept first and last page views and
 * rebinds the indicator. The adapter inflates image pages and reuses the views kept for the first
 * and last index. Clicks on a page or on the whole frame open a detail or web screen according to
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
import com.viewpagerindicator.IconPageIndicator;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.bean.HomeBannerBean;
import com.eldevel.yuntoosearch.bean.parser.HomeBannerBeanParser;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页轮换ViewPager 自定义控件。
 */
public class LoopViewPager extends FrameLayout {

    private final static String TAG = "LoopViewPager";
    private Context context;
    /**
     * Fixed banner endpoint built once from the shared base URL; requestData sends it with a fresh
     * RequestParams.create() each time.
     */
    private static final String requestUrl = ApiConfig.BASE_URL + "api/banner/index/";
    private HeadViewPager viewPager;
    private TextView mHomeRlItemTv, mHomeLoopViewPagerTagText;
    private HomeViewPagerAdapter adapter;
    /**
     * Current banners. This is null until cache or network data arrives, and the adapter reports
     * zero pages while it is null.
     */
    private List<HomeBannerBean.DataEntity> homeBannerList;
    /**
     * Page views kept for index 0 and the last index so instantiateItem can hand them back instead
     * of inflating again. Every data reload sets both to null so views built for an old list are
     * not reused.
     */
    private View viewPagerItem_first, viewPagerItem_last;

    public LoopViewPager(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout into this frame and wires the
     * adapter and page listener before any data exists. It then shows cached data at once and
     * starts the network refresh, which calls setData a second time when it succeeds.
     */
    private void initView(Context context) {
        this.context = context;

        /** 加载这个布局进来 */
        View view = View.inflate(context, R.layout.item_loopviewpager_rl, this);

        mHomeRlItemTv = (TextView) view.findViewById(R.id.home_rl_item_tv);
        mHomeLoopViewPagerTagText = (TextView) view.findViewById(R.id.home_loopViewPagerTagText);

        viewPager = (HeadViewPager) view.findViewById(R.id.loopViewPager);

        // No field initializer sets adapter, so it is still null on this first call and a new
        // adapter is created.
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        viewPager.setAdapter(adapter);

        // Keeps the caption in sync with the selected page. Positions are translated as if there
        // were an extra page at each end: with 3 banners, position 0 maps to index 2, position 4
        // maps to index 0, and position 2 maps to index 1.
        viewPager.setOnRealPageChangeListener(new HeadViewPager.OnRealPageChangeListener() {

            @Override
            public void onPagerSelected(int position) {
                // Selection can fire before any data is loaded, so the caption stays unchanged
                // until a list exists.
                if (homeBannerList != null) {
                    int realPager = 0;// 实际的ViewPager的position，虚拟页
                    if (position == 0) {
                        realPager = adapter.getCount() - 1;
                    } else if (position == adapter.getCount() + 1) {
                        realPager = 0;
                    } else {
                        realPager = position - 1;
                    }

                    HomeBannerBean.DataEntity entity = homeBannerList.get(realPager);
                    mHomeRlItemTv.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.story_title)));
                    mHomeLoopViewPagerTagText.setText(UiUtils.toDisplayText(StringUtils.normalize(entity.intro)));
                }
            }
        });

        // 缓存
        String json = UserManager.getPreferences().getString("CACHE_HOME_BANNER", "");
        if (!TextUtils.isEmpty(json)) {
            // A malformed cache entry is only logged. The list stays as it was, so the network
            // request can still fill it.
            try {
                HomeBannerBean homeBannerBean = new Gson().fromJson(json,
                        HomeBannerBean.class);
                setData(homeBannerBean.data);
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
            }
        }

        // 网络请求
        requestData();

        setItemClick();
    }

    /**
     * A click on the frame uses the pager's current item directly as the list index, and
     * out-of-range or null entries are ignored. banner_type 1 opens the detail screen with
     * storyId, 3 opens the web screen only when ref_url is non-empty, and other types do nothing.
     */
    private void setItemClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = viewPager.getCurrentItem();

                if (homeBannerList == null || i >= homeBannerList.size() || i < 0) {
                    return;
                }

                HomeBannerBean.DataEntity dataEntity = homeBannerList.get(i);
                if (dataEntity == null) {
                    return;
                }

                switch (dataEntity.banner_type) {
                    case 1://跳转到系列详细页

                        Map<String, String> map1 = new HashMap<>();
                        map1.put("storyId", "" + dataEntity.story_id);
                        UiUtils.startActivity(DetailActivity_revise.class, map1);

                        break;
                    case 3://跳转到H5页
                        if (!TextUtils.isEmpty(dataEntity.ref_url)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("loadUrl", dataEntity.ref_url);
                            map.put("title", StringUtils.normalize(dataEntity.story_title));
                            map.put("cover", dataEntity.cover);
                            map.put("info", StringUtils.normalize(dataEntity.intro));
                            UiUtils.startActivity(TopicActivity.class, map);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the kept page views before fetching, then the callback replaces the list. saveJson
     * persists the raw response so a later start can show it from cache, and commit writes it
     * synchronously.
     */
    public void requestData() {

        viewPagerItem_first = null;
        viewPagerItem_last = null;

        HttpClient.request(requestUrl, RequestParams.create(), new HomeBannerBeanParser(),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The cast and setData are wrapped so an unexpected result type or a null
                        // data field is logged instead of thrown.
                        try {
                            HomeBannerBean homeBannerBean = (HomeBannerBean) data;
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
                        UserManager.getPreferences().edit().putString("CACHE_HOME_BANNER", json).commit();
                    }
                });
    }

    /**
     * Order matters: the list is replaced and the kept views cleared before notifyDataSetChanged,
     * so pages rebuilt for the new data are inflated fresh rather than taken from the old list.
     * The indicator is then rebound at page 0, and the pager scrolls to the first page.
     */
    public void setData(List<HomeBannerBean.DataEntity> list) {
        homeBannerList = list;

        viewPagerItem_first = null;
        viewPagerItem_last = null;

        if (adapter != null) {
            viewPager.getMyPagerAdapter().notifyDataSetChanged();

            // 设置viewpager指示器
            com.viewpagerindicator.IconPageIndicator indicator = (com.viewpagerindicator.IconPageIndicator) findViewById(R.id.loopIndicator);
            indicator.setViewPager(viewPager, 0);
            indicator.notifyDataSetChanged();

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
     * Adapter that also gives the indicator one icon per page; every page uses the same selector
     * drawable.
     */
    private class HomeViewPagerAdapter extends PagerAdapter implements
            com.viewpagerindicator.IconPagerAdapter {

        @Override
        public int getIconResId(int position) {
            return R.drawable.banner_indicator_selector;
        }

        @Override
        public int getCount() {
            return homeBannerList == null ? 0 : homeBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns the page view itself as the key, which isViewFromObject compares by identity.
         * Kept views for the first and last index skip inflation and image loading. Other pages
         * are inflated, load the cover and get a click handler, and at index 0 or the last index
         * they are stored for later reuse. With one banner, index 0 is also the last index, but
         * only viewPagerItem_first is set.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final HomeBannerBean.DataEntity entity = homeBannerList.get(position);

            View view;
            if (position == 0 && viewPagerItem_first != null) {// 复用缓存的第一页
                PageSwitchHelper.release(viewPagerItem_first);
                container.addView(viewPagerItem_first);
                view = viewPagerItem_first;

            } else if (position == (homeBannerList.size() - 1)
                    && viewPagerItem_last != null) {// 复用缓存的最后一页
                PageSwitchHelper.release(viewPagerItem_last);
                container.addView(viewPagerItem_last);
                view = viewPagerItem_last;

            } else {// 新建页面
                view = UiUtils.inflate(R.layout.item_loopviewpager);
                SimpleDraweeView itemImage = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv);
                ImageLoader.display(entity.cover, itemImage);

                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The entry is looked up by the captured position at click time, so it
                        // reads whatever list is current then, not necessarily the entity that
                        // drew this page.
                        HomeBannerBean.DataEntity dataEntity = homeBannerList.get(position);

                        if (dataEntity == null) {
                            return;
                        }

                        switch (dataEntity.banner_type) {
                            case 1://跳转到系列详细页
                                Map<String, String> map = new HashMap<>();
                                map.put("storyId", "" + dataEntity.story_id);
                                UiUtils.startActivity(DetailActivity_revise.class, map);

                                break;
                            case 3://跳转到H5页
                                if (!TextUtils.isEmpty(dataEntity.ref_url)) {
                                    Map<String, String> map1 = new HashMap<>();
                                    map1.put("loadUrl", dataEntity.ref_url);
                                    map1.put("title", StringUtils.normalize(dataEntity.story_title));
                                    map1.put("cover", dataEntity.cover);
                                    map1.put("info", StringUtils.normalize(dataEntity.intro));
                                    UiUtils.startActivity(TopicActivity.class, map1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                if (position == 0) {//缓存第一页
                    viewPagerItem_first = view;
                } else if (position == homeBannerList.size() - 1) {//缓存最后一页
                    viewPagerItem_last = view;
                }

                container.addView(view);
            }

            return view;
        }

        /**
         * Only detaches the view. Views kept for the first and last index outlive this call and
         * are re-added later by instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
