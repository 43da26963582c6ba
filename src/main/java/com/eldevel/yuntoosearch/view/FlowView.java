/*
 * onMeasure measures every visible child with its margins, then runs flow without placing to get
 * the content height; onLayout runs the same flow again, this time placing the children. Each pass
 * rewrites lineHeight and lastRowSurplusWidth, and the matching listener fires right after its
 * pass, when the getters are current. flow casts every child's params to MarginLayoutParams; the
 * generate and check overrides make ViewGroup convert any other params when a child is added. When
 * lastViewAtEnd is set, flow handles the final child apart from the others.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tag chips) out left to right, wrapping to a new row when a chip does not fit.
 * After measuring it knows the first row's height and the width left free on the last row.
 */
public class FlowView extends ViewGroup {

    public interface OnMeasuredFinishListener {
        void onMeasuredFinish();
    }

    public interface OnLastViewFinishListener {
        void onLayoutedFinish();
    }

    /** When true the last child is kept at the right end of the last row (FlowView_LastView). */
    protected boolean lastViewAtEnd = false;
    /**
     * Height of the first row, margins included; with a single row, that row's height.
     */
    private int lineHeight;
    /**
     * Free width to the right of the last row's content, clamped to zero or more.
     */
    private int lastRowSurplusWidth;
    private OnMeasuredFinishListener measuredFinishListener;
    private OnLastViewFinishListener lastViewFinishListener;

    public FlowView(Context context) {
        super(context);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMeasuredFinishListener(OnMeasuredFinishListener listener) {
        this.measuredFinishListener = listener;
    }

    public void setOnLastViewFinishListener(OnLastViewFinishListener listener) {
        this.lastViewFinishListener = listener;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getLastRowSurplusWidth() {
        return lastRowSurplusWidth;
    }

    /**
     * Clears the children and both measurements; removing the views also requests a new layout.
     */
    public void reset() {
        removeAllViews();
        lineHeight = 0;
        lastRowSurplusWidth = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is used whatever its mode, so the group takes the full width it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Passing 0 as the used width lets each child be as wide as the whole content
                // width.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // This is the measuring pass: rows are counted but no child is placed.
        int contentHeight = flow(width - getPaddingLeft() - getPaddingRight(), false);
        // resolveSize keeps the content height within an EXACTLY or AT_MOST limit from the parent.
        setMeasuredDimension(width, resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (measuredFinishListener != null) {
            measuredFinishListener.onMeasuredFinish();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
        if (lastViewFinishListener != null) {
            lastViewFinishListener.onLayoutedFinish();
        }
    }

    /**
     * Walks the rows once: records the first row's height and the last row's free width, places
     * the children when place is true, and returns the total content height.
     */
    private int flow(int available, boolean place) {
        int count = getChildCount();
        int x = 0, y = 0, rowHeight = 0;
        int firstRowHeight = -1;
        // With the trailing view on, the last child is left out of the normal flow and handled
        // after the loop.
        int flowCount = lastViewAtEnd && count > 0 ? count - 1 : count;
        for (int i = 0; i < flowCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when the row already holds something, so a child wider than the
            // whole space sits alone on its own row. Example: with 300 px available and chips 120,
            // 120 and 100 wide, the third gives 240 + 100 = 340 > 300 and starts row two.
            if (x > 0 && x + w > available) {
                // Only the first wrap records firstRowHeight; later wraps leave it unchanged.
                if (firstRowHeight < 0) firstRowHeight = rowHeight;
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            if (place) {
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // For the example above, the last row holds the 100 px chip, so the surplus is 300 - 100 =
        // 200.
        int surplus = available - x;
        // A GONE trailing view is skipped, so the surplus stays as the flowed chips left it.
        if (flowCount < count && getChildAt(count - 1).getVisibility() != GONE) {
            View last = getChildAt(count - 1);
            MarginLayoutParams lp = (MarginLayoutParams) last.getLayoutParams();
            int w = last.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = last.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The trailing view takes a row of its own when it does not fit after the chips
            // already on the row.
            if (x > 0 && x + w > available) {
                if (firstRowHeight < 0) firstRowHeight = rowHeight;
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            if (place) {
                // Right-aligned: with 300 px available and a 60 px trailing view (margins
                // included), its box starts at 240 past the left padding, then its own left margin
                // is added.
                int left = getPaddingLeft() + available - w + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                last.layout(left, top, left + last.getMeasuredWidth(), top + last.getMeasuredHeight());
            }
            // The surplus becomes the gap between the chips and the trailing view: chips ending at
            // 200 with a 60 px view leave 40, and after a wrap (x = 0) it is 240.
            surplus = available - x - w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Without any wrap, firstRowHeight is still -1, so the only row's height is used; with no
        // visible children it is 0.
        lineHeight = firstRowHeight < 0 ? rowHeight : firstRowHeight;
        // The clamp matters when one chip is wider than the space and x goes past available.
        lastRowSurplusWidth = Math.max(0, surplus);
        // Total height is the offset of the last row plus that row's height.
        return y + rowHeight;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // A false result here makes ViewGroup pass the params through
        // generateLayoutParams(LayoutParams) on addView, which is what keeps the cast in flow
        // valid.
        return p instanceof MarginLayoutParams;
    }
}
