/*
 * setAdapter remembers the adapter and moves dataObserver from the old adapter to the new one. A
 * data change posts rebind, which sets the same adapter again through ViewPager to rebuild the
 * pages and then re-sends the current selection. That selection goes to every listener added
 * through addOnPageChangeListener and to the real-page listener. The internal listener from init
 * goes straight to ViewPager, so it is not in pageChangeListeners and rebind does not call it
 * twice.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner pager of the list headers. When its adapter's data changes, the pages are rebuilt
 * (so new data replaces pages built from the cache) and the current page is reported selected
 * again, so captions follow. OnRealPageChangeListener counts pages as the loop banner does, with
 * one virtual page before the first: page i is reported as i + 1.
 */
public class HeadViewPager extends ViewPager {

    public interface OnRealPageChangeListener {
        void onPagerSelected(int position);
    }

    private OnRealPageChangeListener realPageChangeListener;
    /**
     * Copies of the listeners added from outside, kept so rebind can call onPageSelected on them
     * again.
     */
    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private PagerAdapter myPagerAdapter;

    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            if (myPagerAdapter == null) return;
            // The parent's setAdapter is called directly, so the override does not unregister and
            // re-register the observer.
            HeadViewPager.super.setAdapter(myPagerAdapter);
            // For an empty adapter no selection is re-sent.
            if (myPagerAdapter.getCount() > 0) {
                dispatchSelected(getCurrentItem());
            }
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Removing any pending rebind first means a burst of change notifications leads to a
            // single rebind on the next message-loop turn.
            removeCallbacks(rebind);
            post(rebind);
        }
    };

    public HeadViewPager(Context context) {
        super(context);
        init();
    }

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (realPageChangeListener != null) {
                    // The shift by one means page 0 of this pager is reported as 1.
                    realPageChangeListener.onPagerSelected(position + 1);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (myPagerAdapter != null) {
            myPagerAdapter.unregisterDataSetObserver(dataObserver);
        }
        myPagerAdapter = adapter;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    public PagerAdapter getMyPagerAdapter() {
        return myPagerAdapter;
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        pageChangeListeners.add(listener);
    }

    public void setOnRealPageChangeListener(OnRealPageChangeListener listener) {
        this.realPageChangeListener = listener;
    }

    private void dispatchSelected(int position) {
        // Iterating over a copy lets a listener add another listener during the call without a
        // ConcurrentModificationException.
        for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageSelected(position);
        }
        if (realPageChangeListener != null) {
            realPageChangeListener.onPagerSelected(position + 1);
        }
    }
}
