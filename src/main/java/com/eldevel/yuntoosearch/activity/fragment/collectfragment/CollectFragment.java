/*
 * Builds one page of the collections screen: a RecyclerView in a two-column staggered grid holding
 * either the picture adapter or the story adapter, chosen by the position argument. newInstance
 * returns the cached fragment for a position and creates one only on a cache miss. On each resume,
 * the picture page drops ids that were un-collected in ImageDetailActivity_revise.
 */
package com.eldevel.yuntoosearch.activity.fragment.collectfragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.ImageDetailActivity_revise;
import com.eldevel.yuntoosearch.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntoosearch.activity.adapter.MyCollectImageListAdapter;
import com.eldevel.yuntoosearch.activity.adapter.MyCollectStoryListAdapter;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.BaseFragment;

/**
 * A page of My collections: 0 the collected pictures, 1 the collected stories, each in a
 * two-column grid. Instances are kept in BaseApplication.getCache() until MyCollectActivity_revise
 * clears it, so the tab strip's reselect reaches the fragment on screen.
 */
public class CollectFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Set only on the picture page; onResume uses it to tell the two pages apart.
     */
    private MyCollectImageListAdapter imageAdapter;

    public static CollectFragment newInstance(int position) {
        // One key per position, e.g. "collect1" for stories; a cached fragment keeps the arguments
        // it was built with.
        String key = "collect" + position;
        CollectFragment fragment = (CollectFragment) BaseApplication.getCache().get(key);
        if (fragment == null) {
            fragment = new CollectFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            BaseApplication.getCache().put(key, fragment);
        }
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated RecyclerView is the fragment's whole view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.item_recyclerview, container, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        return recyclerView;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        BaseRecyclerViewAdapter adapter;
        // Position 0 gives pictures, and any other value gives stories.
        if (getArguments().getInt("position") == 0) {
            imageAdapter = new MyCollectImageListAdapter();
            adapter = imageAdapter;
        } else {
            adapter = new MyCollectStoryListAdapter();
        }
        adapter.attachRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pictures un-collected in the full-screen viewer leave the grid.
        if (imageAdapter != null) {
            // takeUncollectedIds empties the shared set, so each id leaves the grid once; the
            // story page never takes them.
            String ids = ImageDetailActivity_revise.takeUncollectedIds();
            // An empty string means nothing was un-collected since the set was last taken.
            if (!TextUtils.isEmpty(ids)) {
                imageAdapter.removeCollectedItems(ids);
            }
        }
    }
}
