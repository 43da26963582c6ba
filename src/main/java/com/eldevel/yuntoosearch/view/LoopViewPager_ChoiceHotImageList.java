/*
 * Shows a paged banner of image entries, filled only from JSON cached in shared preferences under
 * "CACHE_HOME_BANNER" while the view is built. initView inflates the layout and attaches the inner
 * adapter to the pager. It registers a page listener that updates the counter, tag line and intro
 * text, then applies the cache through setData. The adapter, the page listener and both click
 * handlers all index homeBannerList by pager position. Clicking the frame or a page image opens
 * ImageDetailActivity_revise at that index.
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
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.List;

public class LoopViewPager_ChoiceHotImageList extends FrameLayout {

    private HeadViewPager viewPager;
    private TextView mHomeLoopViewPagerTagText;
    private TextView mHomeRlItemTv;

    private static final String TAG = "LoopViewPager";
    private static final String requestUrl = ApiConfig.baseUrl +"api/picture/pick/";
    private Context context;
    /**
     * Assigned only in setData; null until then, which the adapter reports as zero pages.
     */
    private List<EldevelImageListBean.DataEntity> homeBannerList;
    private HomeViewPagerAdapter adapter;
    /**
     * Views for position 0 and the last position, kept so instantiateItem can re-add them instead
     * of inflating again; setData clears both so a new list never reuses pages built for the old
     * one.
     */
    private View viewPagerItem_first;
    private View viewPagerItem_last;

    public LoopViewPager_ChoiceHotImageList(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPager_ChoiceHotImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoopViewPager_ChoiceHotImageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.item_loopviewpager_choice_images, this);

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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            //被选中时调用
            @Override
            public void onPageSelected(int position) {
                try {
                    // The counter is 1-based: position 0 in a 5-item list shows "1/5".
                    indicator.setText(UiUtils.passThrough(position + 1 + "/" + homeBannerList.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);
                // Comma-separated tags become hash labels: "red,sky" gives "#red, #sky". A null or
                // empty tag string splits into one empty element and would build "#", so the
                // emptiness check below shows blank text instead.
                String strings[] = StringUtils.nullToEmpty(dataEntity.pro_tag_list).split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < strings.length; i++) {
                    if (i == strings.length - 1) stringBuilder.append("#" + strings[i]);
                    else stringBuilder.append("#" + strings[i] + ", ");
                }
                if (TextUtils.isEmpty(dataEntity.pro_tag_list))
                    mHomeRlItemTv.setText(UiUtils.passThrough(""));
                else mHomeRlItemTv.setText(UiUtils.passThrough(stringBuilder.toString()));

                mHomeLoopViewPagerTagText.setText(UiUtils.passThrough(StringUtils.nullToEmpty(dataEntity.picture_intro)));
            }

            //滚动状态变化时调用
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A cached response from an earlier run. Only success == 1 applies its data; any other
        // flag or a parse exception collapses the view to zero height.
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

        setItemClick();

    }

    /**
     * getLayoutParams returns null until a parent assigns params, so a call made before that
     * throws here and is caught, leaving the height unchanged.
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
     * Collapses to zero height instead of changing visibility, so the frame stays in its parent
     * but takes no space.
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
     * Clicking the whole frame opens the page currently shown; the bounds check skips a null list
     * or an index outside it.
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
                        // The detail screen receives the list through this static field plus the
                        // "imageIndex" extra, so both must describe the same list.
                        BaseApplication.imageList = homeBannerList;
                        intent.putExtra("imageIndex", position);
                        UiUtils.startActivityWithIntent(ImageDetailActivity_revise.class, intent);
                    }
                }
            }
        });
    }

    /**
     * Null or empty input collapses the view but keeps the previous list; otherwise the list is
     * stored and the view re-expanded. In both cases the cached edge pages are dropped, the
     * adapter is notified and the pager smooth-scrolls to page 0.
     */
    public void setData(List<EldevelImageListBean.DataEntity> homeBannerList) {
        this.viewPagerItem_first=null;
        this.viewPagerItem_last=null;
        if (homeBannerList == null || homeBannerList.size() == 0) hideView();
        else {
            showView();
            this.homeBannerList = homeBannerList;
        }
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
            return view == object;
        }

        /**
         * When a cached edge view exists, it is detached first, because ViewGroup.addView throws
         * for a child that still has a parent. With a one-item list, position 0 is also the last,
         * so only the first branch applies.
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

            // Only edge pages are remembered; middle pages are inflated anew each time.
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
            // Cached edge views stay referenced after removal and can be re-added later.
            container.removeView((View) object);
        }

    }
}
