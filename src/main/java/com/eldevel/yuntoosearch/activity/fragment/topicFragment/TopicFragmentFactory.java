/*
 * Builds the two topic-tab fragments by position and stores them in the application-wide fragment
 * cache under the key "topics" plus the position. Later calls for the same position get the stored
 * instance. Position 0 gives TopicCateFragment and position 1 gives TopicsFragment.
 */
package com.eldevel.yuntoosearch.activity.fragment.topicFragment;

import android.os.Bundle;

import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.BaseFragment;

public class TopicFragmentFactory {
    // 按位置取出缓存的Fragment，没有则新建并缓存
    public static BaseFragment getFragment(int position) {
        int index = position;
        BaseFragment fragment = (BaseFragment) BaseApplication.getFragmentCache().get("topics"+index);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            // Any other position leaves fragment null, and that null is stored and returned.
            switch (index) {
                case 0:
                    fragment = new TopicCateFragment();
                    break;
                case 1:
                    fragment = new TopicsFragment();
                    break;
            }
            BaseApplication.getFragmentCache().put("topics"+position,fragment);
        }
        return fragment;
    }
}
