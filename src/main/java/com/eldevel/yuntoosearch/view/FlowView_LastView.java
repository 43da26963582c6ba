package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FlowView whose last child is a trailing view kept at the right end of the last row (on a row
 * of its own when it does not fit). The last row's free width is what lies before it.
 */
public class FlowView_LastView extends FlowView {

    public interface OnLastViewFinishListener extends FlowView.OnLastViewFinishListener {
    }

    public FlowView_LastView(Context context) {
        super(context);
        lastViewAtEnd = true;
    }

    public FlowView_LastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastViewAtEnd = true;
    }

    public FlowView_LastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastViewAtEnd = true;
    }
}
