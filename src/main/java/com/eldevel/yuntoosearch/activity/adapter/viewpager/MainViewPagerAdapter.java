/*
 * Supplies the main pager's pages from FragmentFactory by position; the static mainPagerArray
 * titles only set how many pages there are, since getPageTitle is not overridden.
 */
package com.eldevel.yuntoosearch.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.FragmentFactory;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    private static String[] titles = UiUtils.getStringArray(R.array.mainPagerArray);

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The mapping from position to fragment lives in FragmentFactory.
        return FragmentFactory.getFragment(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
