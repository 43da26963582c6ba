/*
 * Shows a swipeable banner of picked images, with a page counter, a tag line and intro text for
 * the page on screen. On construction it first renders any JSON cached in preferences under
 * CACHE_HOME_BANNER, then requests fresh data. The HTTP client's saveJson hook writes the reply
 * back to that key for the next start. Both paths go through setData, which swaps the list shared
 * with the inner adapter and clears the kept first and last page views. Tapping the frame or an
 * image stores the list in BaseApplication and opens the detail screen at that index.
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
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.List;

public class LoopViewPager_HomeImageList extends FrameLayout {

    private static final String TAG = "LoopViewPager";
    /**
     * Endpoint for the picked-image list, built on the configured base URL.
     */
    private static final String requestUrl = ApiConfig.BaseUrl + "api/picture/pick/";
    private Context context;
    private TextView mHomeRlItemTv;
    private TextView mHomeLoopViewPagerTagText;
    private HeadViewPager viewPager;
    private HomeViewPagerAdapter adapter;
    /**
     * Shared by the page listener, the click handlers and the adapter. It is null until the first
     * setData, and while null getCount returns 0.
     */
    private List<EldevelImageListBean.DataEntity> homeBannerList;
    //第一张图和最后一张图的View;
    private View viewPagerItem_first;
    /**
     * Views built for position 0 and for the last position are kept so instantiateItem can
     * reattach them instead of inflating again and reloading the image. Both are cleared whenever
     * the list is replaced.
     */
    private View viewPagerItem_last;

    public LoopViewPager_HomeImageList(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPager_HomeImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoopViewPager_HomeImageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.item_loopviewpager_home_images, this);
        mHomeRlItemTv = (TextView) findViewById(R.id.home_rl_item_tv);
        mHomeLoopViewPagerTagText = (TextView) findViewById(R.id.home_loopViewPagerTagText);

        viewPager = (HeadViewPager) findViewById(R.id.loopViewPager);
        TextView indicator = (TextView) findViewById(R.id.indicator);
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // The counter shows the one-based page over the total; for example, page index
                    // 2 of 5 shows 3/5.
                    indicator.setText(UiUtils.formatText(((i + 1) + "/" + homeBannerList.size())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EldevelImageListBean.DataEntity data = homeBannerList.get(i);
                String string = StringUtils.toSafeString(data.pro_tag_list);
                // Tags arrive comma separated, so "a,b" becomes "#a, #b", with no separator after
                // the last tag.
                String slpit[] = string.split(",");
                StringBuilder builder = new StringBuilder();
                for (int j = 0; j < slpit.length; j++) {
                    if (j == slpit.length - 1) {
                        builder.append("#" + slpit[j]);
                    } else {
                        builder.append("#" + slpit[j] + ", ");
                    }
                }
                // An empty tag string still splits into one empty piece and would build a lone
                // "#". In that case the label is cleared instead.
                if (TextUtils.isEmpty(data.pro_tag_list)) {
                    mHomeRlItemTv.setText(UiUtils.formatText(""));
                } else {
                    mHomeRlItemTv.setText(UiUtils.formatText(builder.toString()));
                }
                mHomeLoopViewPagerTagText.setText(UiUtils.formatText(StringUtils.toSafeString(data.picture_intro)));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The cached copy lets the banner show at once, before the network reply arrives. An empty
        // value skips straight to the request.
        String imagesJson = UserManager.getPrefs().getString("CACHE_HOME_BANNER", "");
        if (!TextUtils.isEmpty(imagesJson)) {
            try {
                EldevelImageListBean listBean = new Gson().fromJson(imagesJson, EldevelImageListBean.class);
                // A success value of 1 means the data is usable. Any other value, or a parse
                // failure, collapses the banner to zero height.
                if (listBean.success == 1) {
                    showView();
                    setData(listBean.data);
                } else hideView();
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
                hideView();
            }
        }
        // The banner always refreshes from the network, even after a cache hit, and the later
        // reply replaces the cached list.
        requestData();
        setItemClick();
    }

    private void showView() {
        // getLayoutParams can be null before the view is added to a parent, so the try keeps that
        // case from throwing out of construction.
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero height hides the banner but keeps it in the layout, so showView can bring it back with
     * WRAP_CONTENT.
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

    private void setItemClick() {

        // A tap on the whole frame opens the detail screen for the page currently shown, and the
        // bounds check covers an empty or missing list. The list is handed over through the static
        // BaseApplication.bannerList and the index through the imageIndex extra.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = viewPager.getCurrentItem();
                if (homeBannerList != null && pos < homeBannerList.size() && pos >= 0) {
                    Object bean = homeBannerList.get(pos);
                    if (bean != null) {
                        Intent intent = new Intent();
                        BaseApplication.bannerList = homeBannerList;
                        intent.putExtra("imageIndex", pos);
                        UiUtils.startActivity(ImageDetailActivity_revise.class, intent);

                    }
                }
            }
        });
    }

    public void requestData() {
        // The kept views are reset before the request so that views built from the old list are
        // not reattached for the new one.
        viewPagerItem_first = null;
        viewPagerItem_last = null;

        // The parser turns the reply into a EldevelImageListBean, and onSuccess handles it the same
        // way initView handles the cached copy.
        HttpClient.request(requestUrl, RequestParams.create(), new EldevelImageListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object resultBean) {

                try {
                    EldevelImageListBean listBean = (EldevelImageListBean) resultBean;
                    if (listBean.success == 1) {
                        showView();
                        setData(listBean.data);
                    } else hideView();
                } catch (Exception e) {
                    Log.e(TAG, "  getDataByNet data异常");
                    e.printStackTrace();
                    hideView();
                }
            }

            @Override
            public void onError(String error) {
                // Errors are only logged, so the banner keeps whatever the cache already showed.
                Logger.logError(error);
            }

            @Override
            public void saveJson(String jsonString) {
                // commit writes synchronously, and this string is what initView reads back on the
                // next construction.
                UserManager.getPrefs().edit().putString("CACHE_HOME_BANNER", jsonString).commit();
            }
        });
    }

    public void setData(List<EldevelImageListBean.DataEntity> dataList) {
        // The list and the cleared page views must be in place before the adapter is notified,
        // because instantiateItem reads both. The pager then scrolls back to page 0.
        homeBannerList = dataList;
        viewPagerItem_first = null;
        viewPagerItem_last = null;
        if (adapter != null) {
            viewPager.getMyPagerAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(0, true);
        }
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Pages are the list entries in order, with no extra wrap-around pages. getIconResId gives
     * every indicator the same selector drawable.
     */
    private class HomeViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getIconResId(int index) {
            return R.drawable.banner_indicator_selector;
        }

        @Override
        public int getCount() {
            return homeBannerList == null ? 0 : homeBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);
            View view;
            // A kept first or last view is detached from any earlier parent before it is added,
            // since a view can have only one parent.
            if (position == 0 && viewPagerItem_first != null) {
                PageSwitchHelper.removeFromParent(viewPagerItem_first);
                container.addView(viewPagerItem_first);
                view = viewPagerItem_first;

            } else if (position == homeBannerList.size() - 1 && viewPagerItem_last != null) {
                PageSwitchHelper.removeFromParent(viewPagerItem_last);
                container.addView(viewPagerItem_last);
                view = viewPagerItem_last;
            } else {
                view = UiUtils.inflate(R.layout.item_loopviewpager);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv);
                ImageLoader.load(dataEntity.image_url, imageView);
                // Each image opens the detail screen at the position captured when its page was
                // built.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object bean = homeBannerList.get(position);
                        if (bean != null) {
                            Intent intent = new Intent();
                            BaseApplication.bannerList = homeBannerList;
                            intent.putExtra("imageIndex", position);
                            UiUtils.startActivity(ImageDetailActivity_revise.class, intent);

                        }
                    }
                });
                // Only the end pages are kept. With a one-item list, position 0 takes the first
                // branch, so viewPagerItem_last stays null.
                if (position == 0) {
                    viewPagerItem_first = view;
                } else if (position == homeBannerList.size() - 1) {
                    viewPagerItem_last = view;
                }
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view leaves the first or last reference in place, so those pages can be
            // reattached later.
            container.removeView((View) object);
        }

    }
}
