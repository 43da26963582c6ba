/*
 * Returns the fragment for a page index, creating it on first request and storing it in the
 * application-wide cache so later calls for the same index get the same instance. Index 0 builds
 * the recommended list with style "1", index 1 the video list with style "3", and indexes 2 and 3
 * the find and my pages. Any other index returns null.
 */
package com.eldevel.yuntoosearch.activity.fragment.mainfragment;

import android.os.Bundle;

import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.BaseFragment;

/**
 * 描述：fragment管理类
 */
public class FragmentFactory {

    public static BaseFragment getFragment(int position) {
        BaseFragment baseFragment = (BaseFragment) BaseApplication.getFragmentCache().get(position);
        if (baseFragment == null) {
            switch (position) {
                case 0:// 精选
                    Bundle bundle = new Bundle();
                    baseFragment = new CommandFragment();
                    bundle.putString("style", "1");
                    baseFragment.setArguments(bundle);
                    break;
                case 1://视频
                    Bundle bundle2 = new Bundle();
                    baseFragment = new SampleVideoFragment();
                    bundle2.putString("style", "3");
                    baseFragment.setArguments(bundle2);
                    break;
                case 2:
                    baseFragment = new NewFindFragment();
                    break;
                case 3:
                    baseFragment = new MyFragment();
                    break;
            }
            // A newly built fragment is cached under its index before it is returned.
            BaseApplication.getFragmentCache().put(position, baseFragment);
        }
        return baseFragment;
    }
}
