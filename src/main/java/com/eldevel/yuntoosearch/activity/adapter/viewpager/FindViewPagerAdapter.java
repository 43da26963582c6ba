/*
 * Supplies one FindFragment per title in the findPagerArray string resource, passing the page
 * index to the fragment; the static title array sets both the page count and the tab labels.
 */
package com.eldevel.yuntoosearch.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.fragment.findfragment.FindFragment;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class FindViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private static String[] titles = UiUtils.getStringArray(R.array.findPagerArray);

    protected FindViewPagerAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        return FindFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getIconResId(int index) {
        // Returns 0 for every index, so no page has an icon resource.
        return 0;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
