package com.eldevel.yuntoosearch.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a pager: createView builds the view; loadData runs once per view, when the page first becomes
 * visible to the user; onVisible / onInvisible follow what the user sees.
 */
public abstract class BaseFragment extends Fragment {

    public interface LoadCallback {
        void onLoaded();
    }

    /** Told by the page once it has loaded. */
    protected LoadCallback loadCallback;
    /** true once loadData has run for the current view. */
    protected boolean loaded;

    private View rootView;
    private Bundle savedState;
    private boolean visible;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void loadData(Bundle savedInstanceState);

    public RecyclerView getRecyclerView() {
        return null;
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
        onHide();
    }

    protected void onHide() {
    }

    protected void onViewDestroyed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        updateVisibility();
        loaded = false;
        onViewDestroyed();
    }

    private void updateVisibility() {
        boolean nowVisible = rootView != null && getUserVisibleHint();
        if (nowVisible == visible) {
            return;
        }
        visible = nowVisible;
        if (visible) {
            if (!loaded) {
                loadData(savedState);
                loaded = true;
            }
            onVisible();
        } else {
            onInvisible();
        }
    }
}
