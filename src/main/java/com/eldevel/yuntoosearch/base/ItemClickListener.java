package com.eldevel.yuntoosearch.base;

import android.view.View;

/** A tap on a list item. */
public interface ItemClickListener<VH> {
    void onItemClick(View view, VH holder);
}
