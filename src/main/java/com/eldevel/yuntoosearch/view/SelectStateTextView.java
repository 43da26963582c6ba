/*
 * Wraps a TextView inflated from a grid item layout and exposes its text and selected state, so
 * the layout's drawables can react to selection. changeTVState flips the state by reading
 * isTVSelected and writing the opposite through setTVSelected.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class SelectStateTextView extends FrameLayout {
    private Context context;
    private TextView textView;

    public SelectStateTextView(Context context) {
        super(context);
        initView(context);
    }

    public SelectStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.item_findarts_griditem, this);
        textView = (TextView) findViewById(R.id.itemFindArtsHeadGridItem);
    }

    public void setTVText(String str) {
        // Text passes through UiUtils.formatText before it is shown.
        textView.setText(UiUtils.formatText(str));
    }

    public void setTVSelected(boolean bl) {
        textView.setSelected(bl);
    }

    public boolean isTVSelected() {
        return textView.isSelected();
    }

    public void changeTVState() {
        setTVSelected(!isTVSelected());
    }

    /**
     * Exposes the inner view for any change the wrapper methods do not cover.
     */
    public TextView getTextView() {
        return textView;
    }
}
