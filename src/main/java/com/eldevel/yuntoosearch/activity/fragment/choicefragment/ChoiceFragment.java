/*
 * Maps a style string to a list fragment and caches it in the application's fragment cache, so
 * later calls with the same style return the same instance.
 */
package com.eldevel.yuntoosearch.activity.fragment.choicefragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.BaseFragment;

public class ChoiceFragment {
    public static BaseFragment newInstance(String style) {
        // The cache is looked up by the raw style string.
        BaseFragment fragment = (BaseFragment) BaseApplication.getFragmentCache().get(style);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            // "1" gives the recommend fragment with a style argument, "2" the hot fragment and
            // "topic" the topic fragment, both without arguments; anything else gives the sample
            // fragment, so "5" stores "5" and "" stores "1".
            switch (style) {
                case "1":
                    fragment = new ChoiceRecommendFragment();
                    bundle.putString("style", "1");
                    fragment.setArguments(bundle);
                    break;
                case "2":
                    fragment = new ChoiceHotFragment();
                    break;
                case "topic":
                    fragment = new ChoiceTopicFragment();
                    break;
                default:
                    fragment = new ChoiceSampleFragment();
                    bundle.putString("style", TextUtils.isEmpty(style) ? "1" : style);
                    fragment.setArguments(bundle);
                    break;
            }
            // The fragment is cached under the original key, so "" and "1" end up as two separate
            // instances.
            BaseApplication.getFragmentCache().put(style, fragment);
        }
        return fragment;
    }
}
