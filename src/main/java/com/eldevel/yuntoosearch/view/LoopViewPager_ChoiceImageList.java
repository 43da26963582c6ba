/*
 * Shows a paged banner of image entries: it first applies JSON cached under "CACHE_HOME_BANNER",
 * then requests fresh data from the pick endpoint. A successful response replaces the pages, and
 * the raw JSON is written back under the same key for the next construction. initView wires the
 * pager to the inner adapter and registers a page listener that fills the counter, tag and intro
 * texts. Data always flows through setData, which swaps homeBannerList and refreshes the adapter.
 * Clicking the frame or a page image publishes the list to BaseApplication.imageList and opens
 * ImageDetailActivity_revise at the current index.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.ImageDetailActivity_revise;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.List;

public class LoopViewPager_ChoiceImageList extends FrameLayout {

    private HeadViewPager viewPager;
    private TextView mHomeLoopViewPagerTagText;
    private TextView mHomeRlItemTv;

    private static final String TAG = "LoopViewPager";
    private static final String requestUrl = ApiConfig.baseUrl+"api/picture/pick/";
    private Context context;
    /**
     * Shared by the adapter, the page listener and both click handlers, all indexing it by pager
     * position; null reports zero pages.
     */
    private List<EldevelImageListBean.DataEntity> homeBannerList;
    private HomeViewPagerAdapter adapter;
    /**
     * Cached views for the first and last positions, reused by instantiateItem; cleared whenever
     * new data arrives so stale pages are not shown.
     */
    private View viewPagerItem_first;
    private View viewPagerItem_last;

    public LoopViewPager_ChoiceImageList(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPager_ChoiceImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoopViewPager_ChoiceImageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor. The order matters: the cache is shown first so the banner has
     * content at once, and requestData then overwrites it when the network answers.
     */
    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.item_loopviewpager_choice_images,this);

        mHomeRlItemTv = (TextView) view.findViewById(R.id.home_rl_item_tv);
        mHomeLoopViewPagerTagText = (TextView) view.findViewById(R.id.home_loopViewPagerTagText);

        final TextView indicator = (TextView) view.findViewById(R.id.indicator);
        viewPager = (HeadViewPager) view.findViewById(R.id.loopViewPager);
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //滚动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            //被选中时调用
            @Override
            public void onPageSelected(int position) {
                try {
                    // A 1-based counter: position 2 of 4 shows "3/4".
                    indicator.setText(UiUtils.passThrough(position + 1 + "/" + homeBannerList.size()));
                } catch (Exception e){
                    e.printStackTrace();
                }
                EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);
                // Tags "a,b,c" are joined as "#a, #b, #c". When pro_tag_list is null or empty,
                // split yields one empty element and the builder would hold "#", which is why the
                // empty check below sets blank text.
                String strings[] = StringUtils.nullToEmpty(dataEntity.pro_tag_list).split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for(int i=0;i<strings.length;i++){
                    if(i==strings.length-1) stringBuilder.append("#"+strings[i]);
                    else stringBuilder.append("#"+strings[i]+", ");
                }
                if(TextUtils.isEmpty(dataEntity.pro_tag_list)) mHomeRlItemTv.setText(UiUtils.passThrough(""));
                else mHomeRlItemTv.setText(UiUtils.passThrough(stringBuilder.toString()));

                // A null intro is shown as "".
                mHomeLoopViewPagerTagText.setText(UiUtils.passThrough(StringUtils.nullToEmpty(dataEntity.picture_intro)));
            }

            //滚动状态变化时调用
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Any flag other than success == 1, or a JSON parse exception, collapses the view; an
        // empty cache leaves the layout size untouched.
        String jsonStr = UserManager.getPreferences().getString("CACHE_HOME_BANNER", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Gson gson = new Gson();
                EldevelImageListBean eldevelImageListBean = gson.fromJson(jsonStr, EldevelImageListBean.class);
                if (eldevelImageListBean.success == 1) {
                    showView();
                    setData(eldevelImageListBean.data);
                } else {
                    hideView();
                }
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
                hideView();
            }
        }

        requestData();
        setItemClick();

    }

    /**
     * If no layout params are assigned yet, getLayoutParams returns null; the exception is caught
     * and the height stays as it was.
     */
    private void showView() {
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero height keeps the frame in its parent but takes no space, instead of toggling
     * visibility.
     */
    private void hideView() {
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = 0;
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click anywhere on the frame opens the page currently shown; the bounds check ignores a
     * null list or an out-of-range index.
     */
    private void setItemClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                if (homeBannerList != null && position < homeBannerList.size() && position >= 0) {
                    EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);
                    if (dataEntity != null) {
                        //跳转到图片详情页
                        Intent intent = new Intent();
                        // The detail screen reads the list from this static field and the
                        // "imageIndex" extra, so the two must match.
                        BaseApplication.imageList = homeBannerList;
                        intent.putExtra("imageIndex", position);
                        UiUtils.startActivityWithIntent(ImageDetailActivity_revise.class, intent);
                    }
                }
            }
        });
    }

    /**
     * Clears the cached edge pages before sending the request with default parameters. On a
     * response with success == 1, the data goes through setData. Any other flag, or a failed cast
     * or exception in handling, hides the view. On error the message is only logged, so whatever
     * the cache showed stays in place.
     */
    public void requestData() {
        this.viewPagerItem_first=null;
        this.viewPagerItem_last=null;
        HttpClient.request(requestUrl, RequestParams.createDefault(), new EldevelImageListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    EldevelImageListBean eldevelImageListBean = (EldevelImageListBean) obj;
                    if (eldevelImageListBean.success == 1) {
                        showView();
                        setData(eldevelImageListBean.data);
                    } else {
                        hideView();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "  getDataByNet data异常");
                    e.printStackTrace();
                    hideView();
                }
            }

            @Override
            public void onError(String error) {
                Logger.logError(error);
            }

            @Override
            public void saveJson(String jsonObject) {
                // Stores the raw response so the next construction can show it before the network
                // answers; commit writes synchronously.
                UserManager.getPreferences().edit().putString("CACHE_HOME_BANNER", jsonObject).commit();
            }
        });
    }

    /**
     * Unlike the sibling banner, null or empty input is stored as is, which makes getCount return
     * 0 and empties the pager without collapsing the view. The adapter is notified through the
     * pager's getMyPagerAdapter, and the pager then smooth-scrolls to page 0.
     */
    public void setData(List<EldevelImageListBean.DataEntity> homeBannerList) {
        this.homeBannerList = homeBannerList;
        this.viewPagerItem_first=null;
        this.viewPagerItem_last=null;
        if (adapter != null) {
            viewPager.getMyPagerAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(0, true);
        }

    }

    public void setCurrentItem(int position){
        viewPager.setCurrentItem(position);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    //----------------------------------------------------------------

    private class HomeViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * Every indicator icon uses the same selector drawable.
         */
        @Override
        public int getIconResId(int index) {
            return R.drawable.banner_indicator_selector;
        }

        @Override
        public int getCount() {
            return homeBannerList == null ? 0 : homeBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own View, returned from instantiateItem, so identity
            // comparison suffices.
            return view == object;
        }

        /**
         * Positions 0 and size - 1 are served from cached views when present. A cached view is
         * detached from its old parent first, since ViewGroup.addView throws if the child already
         * has one. For a single-item list, position 0 is also the last and only the first branch
         * runs.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            EldevelImageListBean.DataEntity dataEntity =  homeBannerList.get(position);
            View v = null;
            //复用缓存的首尾页面
            if (position == 0 && viewPagerItem_first != null) {
                PageSwitchHelper.removeFromParent(viewPagerItem_first);
                container.addView(viewPagerItem_first);
                return viewPagerItem_first;
            } else if (position == homeBannerList.size() - 1 && viewPagerItem_last!= null) {
                PageSwitchHelper.removeFromParent(viewPagerItem_last);
                container.addView(viewPagerItem_last);
                return viewPagerItem_last;
            }
            v = UiUtils.inflateView(R.layout.item_loopviewpager);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.home_rl_item_iv);
            // Loads the image for this entry's image_url into the page's SimpleDraweeView.
            ImageLoader.load(dataEntity.image_url,simpleDraweeView);
            //item点击事件
            simpleDraweeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);
                    if (dataEntity != null) {
                        //跳转到图片详情页
                        Intent intent = new Intent();
                        BaseApplication.imageList = homeBannerList;
                        intent.putExtra("imageIndex", position);
                        UiUtils.startActivityWithIntent(ImageDetailActivity_revise.class, intent);
                    }
                }
            });

            // Only edge pages are cached; pages in between are inflated every time they are
            // instantiated.
            if (position == 0) {
                viewPagerItem_first = v;
            } else if (position == homeBannerList.size() - 1) {
                viewPagerItem_last = v;
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cached edge views remain referenced after removal and are re-added when their
            // position returns.
            container.removeView((View) object);
        }

    }
}
