/*
 * Backs a pager indicator with one CollectFragment per title in the myCollectPagerArray string
 * resource; the page index is passed to the fragment, and the title array sets both the page count
 * and the tab labels.
 */
package com.eldevel.yuntoosearch.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.fragment.collectfragment.CollectFragment;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class CollectViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    /**
     * Read once when the class loads and shared by every instance.
     */
    private static String[] titles = UiUtils.getStringArray(R.array.myCollectPagerArray);

    public CollectViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return CollectFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getIconResId(int index) {
        // Every index returns 0, so no page has an icon resource.
        return 0;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
