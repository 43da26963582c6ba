/*
 * A frame layout that shows topic entries in a horizontal RecyclerView and widens itself to fit
 * them. Construction inflates the layout and binds an adapter to a list this view creates; setData
 * appends to that list, sets the width from the entry count, then notifies the adapter.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.ChoiceRecommentTopicListAdapter;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemTopicList extends FrameLayout {
    /**
     * Width in dp per item, multiplied by the entry count in setData.
     */
    private final int ITEM_WIDTH = 20;//标准宽度

    private RecyclerView topicRecycler;
    private List<HomeListBeanV2.DataEntity> dataEntityList;
    private Context context;
    private ChoiceRecommentTopicListAdapter topicListAdapter;

    public ItemTopicList(Context context) {
        super(context);
        initView(context);
    }

    public ItemTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemTopicList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.item_topic_recyclerview, this);
        topicRecycler = (RecyclerView) findViewById(R.id.topic_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicRecycler.setLayoutManager(linearLayoutManager);
        // setData fills this list in place and then notifies the adapter built from it.
        dataEntityList = new ArrayList<>();
        topicListAdapter = new ChoiceRecommentTopicListAdapter(dataEntityList);
        topicRecycler.setAdapter(topicListAdapter);
    }

    public void setData(List<HomeListBeanV2.DataEntity> list) {
        // Null or empty input leaves entries and width unchanged.
        if (list == null || list.size() == 0 || dataEntityList == null) {
            return;
        }
        // Appends rather than replaces: two calls with 3 items each give 6 entries.
        dataEntityList.addAll(list);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params are null until the view has them, so the width is then left as is.
        if (layoutParams != null) {
            // For 6 entries the width is 6 × dpToPx(20), the pixels for 120 dp.
            layoutParams.width = dataEntityList.size() * UiUtils.dpToPx(ITEM_WIDTH);
        }
        topicListAdapter.notifyDataSetChanged();
    }

}
