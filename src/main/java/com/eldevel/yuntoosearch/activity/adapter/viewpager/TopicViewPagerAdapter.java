/*
 * Holds exactly two pages, each taken from TopicFragmentFactory, with empty tab titles.
 */
package com.eldevel.yuntoosearch.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldevel.yuntoosearch.activity.fragment.topicFragment.TopicFragmentFactory;

public class TopicViewPagerAdapter extends FragmentStatePagerAdapter {

    public TopicViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 maps to factory index 0 and any other position to index 1; getCount keeps
        // positions at 0 or 1.
        return position == 0 ? TopicFragmentFactory.getFragment(0) : TopicFragmentFactory.getFragment(1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
