package com.eldevel.yuntoosearch.base;

/** Told by a list adapter when a page of data has arrived, so the page can stop its loading indicator. */
public interface LoadingFooter {
    void onLoadFinished();

    default void hide() { onLoadFinished(); }

    default void dismiss() { onLoadFinished(); }

    default void finishLoading() { onLoadFinished(); }

    default void stopLoading() { onLoadFinished(); }
}
