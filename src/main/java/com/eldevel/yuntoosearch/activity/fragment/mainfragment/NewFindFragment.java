/*
 * Builds the discover page: a two-page ViewPager labelled category and topic, two tabs whose
 * indicator and text color follow the selected page, and a text link that opens ViewPaperActivity.
 * Tab taps move the pager, and the page-change listener restyles the tabs for swipes as well, so
 * both paths end in the same look. All the wiring happens in createView; loadData only makes the
 * title bar consume taps.
 */
package com.eldevel.yuntoosearch.activity.fragment.mainfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.ViewPaperActivity;
import com.eldevel.yuntoosearch.activity.adapter.viewpager.TopicViewPagerAdapter;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;

/**
 * 描述：发现
 */
public class NewFindFragment extends BaseFragment {
    private View rootView;
    private ViewPager viewPager;
    private View categoryIndicator;
    private View topicIndicator;
    private View categoryTab;
    private View topicTab;
    private TextView categoryText;
    private TextView topicText;
    private View titleLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic_find, null);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        TextView title = (TextView) rootView.findViewById(R.id.titleName);
        title.setText(UiUtils.convertText("发现"));

        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        // The pager's pages are handled by getFragmentManager(), the manager this fragment is
        // attached to, rather than its child manager.
        viewPager.setAdapter(new TopicViewPagerAdapter(getFragmentManager()));
        categoryTab = rootView.findViewById(R.id.ll_1);
        topicTab = rootView.findViewById(R.id.ll_2);
        categoryText = (TextView) rootView.findViewById(R.id.tv_1);
        topicText = (TextView) rootView.findViewById(R.id.tv_2);
        categoryText.setText(UiUtils.convertText("分类"));
        topicText.setText(UiUtils.convertText("专题"));
        categoryIndicator = rootView.findViewById(R.id.view_1);
        topicIndicator = rootView.findViewById(R.id.view_2);

        // The first tab shows its own indicator, hides the other one, swaps the two text colors
        // and moves to page 0. The second tab's listener mirrors this for page 1.
        categoryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryIndicator.setVisibility(View.VISIBLE);
                topicIndicator.setVisibility(View.INVISIBLE);
                categoryText.setTextColor(Color.parseColor("#ea6e7c"));
                topicText.setTextColor(Color.parseColor("#898989"));
                viewPager.setCurrentItem(0);
            }
        });


        topicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryIndicator.setVisibility(View.INVISIBLE);
                topicIndicator.setVisibility(View.VISIBLE);
                categoryText.setTextColor(Color.parseColor("#898989"));
                topicText.setTextColor(Color.parseColor("#ea6e7c"));
                viewPager.setCurrentItem(1);
            }
        });

        // The tabs are restyled on every page change, swipes included. Any position other than 0
        // counts as the second tab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    categoryIndicator.setVisibility(View.VISIBLE);
                    topicIndicator.setVisibility(View.INVISIBLE);
                    categoryText.setTextColor(Color.parseColor("#ea6e7c"));
                    topicText.setTextColor(Color.parseColor("#898989"));
                } else {
                    categoryIndicator.setVisibility(View.INVISIBLE);
                    topicIndicator.setVisibility(View.VISIBLE);
                    categoryText.setTextColor(Color.parseColor("#898989"));
                    topicText.setTextColor(Color.parseColor("#ea6e7c"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Its label is read from UserManager.getViewPaperTitle() once, at creation, and is not
        // updated afterwards.
        TextView viewPagger = (TextView) rootView.findViewById(R.id.view_pager);
        viewPagger.setText(UiUtils.convertText(UserManager.getViewPaperTitle()));
        viewPagger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ViewPaperActivity.class));
            }
        });
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        return rootView;
    }

    /**
     * Only gives the title bar an empty click listener, so taps on it stop there.
     */
    @Override
    protected void loadData(Bundle savedInstanceState) {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
