/*
 * Shows the collection screen: a title bar with a back button and a ViewPager of fragments from
 * CollectViewPagerAdapter, driven by a PagerSlidingTabStrip. initView builds the title bar and
 * then calls initViewPager. That method styles the strip, wires its listeners, attaches the
 * adapter and picks the starting page from the "storyCount" and "imageCount" intent extras.
 * Selecting a page, or receiving an ItemRemovedEvent on the default EventBus, resets
 * indicatorLayout to a zero top margin and a white background. The subscription lasts only from onResume to onPause,
 * and the application-wide cache is cleared when the screen is destroyed.
 */
package com.eldevel.yuntoosearch.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.viewpager.CollectViewPagerAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.event.ItemRemovedEvent;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.view.viewpagertab.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectActivity_revise extends BaseActivity {

    /**
     * Created once in initViewPager and kept, so the reselect listener can reach the fragment
     * behind a tab.
     */
    private CollectViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Container around the tab strip. refreshIndicatorLayout rewrites its layout params, and
     * getIndicatorLayout exposes it to other code.
     */
    private View indicatorLayout;

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_collect_revise);
    }

    @Override
    protected void initView() {
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(UiUtils.decodeText("我的收藏"));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.fragmentViewPager);
        indicatorLayout = findViewById(R.id.indicatorLayout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewPagerIndicator);
        tabStrip.setTextSizeAndPadding(UiUtils.getDimensionPx(R.dimen.base15dp),UiUtils.getDimensionPx(R.dimen.base15dp));
        tabStrip.setUnderlineHeight(0);
        // With a zero-height indicator and no underline, the selected tab is marked only by the
        // text color state list set below.
        tabStrip.setIndicatorHeight(UiUtils.dpToPx(0));
        tabStrip.setUnderlineColorResource(R.color.color_ffffff);
        tabStrip.setIndicatorColorResource(R.color.colorSun);
        tabStrip.setTextColor(getResources().getColorStateList(R.color.tab_vp_textcolor));
        tabStrip.setTextSize(UiUtils.getDimensionPx(R.dimen.base18dp));
        //重复点击回到列表顶部
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Reselecting a tab scrolls that page's list back to the top. A failed cast or
                // scroll is only logged and leaves the page as it was.
                if (null != pagerAdapter) {
                    try {
                        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                        fragment.getRecyclerView().smoothScrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change resets the indicator layout, the same way an ItemRemovedEvent
                // does.
                refreshIndicatorLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        // The guard keeps one adapter instance even if initViewPager runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new CollectViewPagerAdapter(getSupportFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);
        // The strip is bound after setAdapter because it builds its tabs from the pager's adapter.
        tabStrip.setViewPager(viewPager);
        try {
            // Both counts arrive as strings. A missing extra gives null, and
            // Integer.parseInt(null) throws NumberFormatException, so the pager stays on its first
            // page. For example, imageCount "0" with storyCount "3" opens page 1, while imageCount
            // "2" opens page 0 whatever the story count is.
            int storyCount = Integer.parseInt(getIntent().getStringExtra("storyCount"));
            int imageCount = Integer.parseInt(getIntent().getStringExtra("imageCount"));
            if (imageCount == 0 && storyCount > 0) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    private void refreshIndicatorLayout() {
        try {
            // The cast assumes the parent is a FrameLayout. Any other parent throws here, and the
            // exception is caught and logged. Setting the params again requests a new layout pass
            // with the zero margin.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            indicatorLayout.setLayoutParams(layoutParams);
            indicatorLayout.setBackgroundColor(UiUtils.getColor(R.color.color_ffffff));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getIndicatorLayout() {
        return indicatorLayout;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any failure while clearing the shared cache is logged so it cannot interrupt
            // teardown.
            BaseApplication.getCache().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the subscriber is never registered twice
        // and gets no events while paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemRemovedEvent event) {
        refreshIndicatorLayout();
    }
}
