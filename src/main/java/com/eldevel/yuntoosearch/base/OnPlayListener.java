package com.eldevel.yuntoosearch.base;

import com.eldevel.yuntoosearch.view.ItemVideoView;

/** An inline video view is about to play. */
public interface OnPlayListener {
    void onPlay(ItemVideoView view);
}
