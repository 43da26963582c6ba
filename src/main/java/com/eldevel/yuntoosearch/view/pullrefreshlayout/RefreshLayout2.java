package com.eldevel.yuntoosearch.view.pullrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container: pulling its list down shows the spinner and calls onRefresh;
 * setRefreshing(false) hides the spinner again. The list may sit deeper than the direct child.
 */
public class RefreshLayout2 extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public RefreshLayout2(Context context) {
        super(context);
    }

    public RefreshLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollUp(getChildAt(i))) return true;
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) return false;
        // A list's own scroll offset counts its 0-high header as a row above, so its first row decides.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            View first = list.getChildAt(0);
            return first != null && (list.getChildAdapterPosition(first) > 0 || first.getTop() < list.getPaddingTop());
        }
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }
}
