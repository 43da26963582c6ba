/*
 * Pages channel entries into ChoiceFragment instances, passing each entry's channel_id to the
 * fragment and showing its channel_name as the tab title.
 */
package com.eldevel.yuntoosearch.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldevel.yuntoosearch.activity.fragment.choicefragment.ChoiceFragment;
import com.eldevel.yuntoosearch.bean.ChoicePagerBean;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;

import java.util.List;

public class ChoiceViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<ChoicePagerBean.DataEntity> channelList;

    protected ChoiceViewPagerAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        Logger.log("当前"+ channelList.size());
        // Position 1 always gets the fragment built with the fixed argument topic, whichever
        // channel sits there; other positions pass their channel_id as a string.
        return position == 1 ? ChoiceFragment.newInstance("topic") : ChoiceFragment.newInstance(channelList.get(position).channel_id + "");
    }

    public CharSequence getPageTitle(int position) {
        // An entry with channel_id 3 gets a fixed title instead of its own name.
        return channelList.get(position).channel_id == 3 ? "专题" : StringUtils.format(channelList.get(position).channel_name + "");
    }

    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }
}
