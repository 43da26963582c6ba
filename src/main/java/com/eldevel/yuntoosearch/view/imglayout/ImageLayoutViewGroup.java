package com.eldevel.yuntoosearch.view.imglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows an image-group row: child i is centred in the cell ImageLayoutUtils computed for image i
 * of the ImgBean.
 */
public class ImageLayoutViewGroup extends ViewGroup {

    private ImgBean imgBean;

    public ImageLayoutViewGroup(Context context) {
        super(context);
    }

    public ImageLayoutViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgBean(ImgBean imgBean) {
        this.imgBean = imgBean;
        ImageLayoutUtils.measure(imgBean);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (imgBean != null && i < imgBean.imgList.size()) {
                ImgBean.ImgList img = imgBean.imgList.get(i);
                int w = ImageLayoutUtils.cellWidth(img);
                int h = ImageLayoutUtils.cellHeight(img);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                height = Math.max(height, img.top + h);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(getDefaultSize(ImageLayoutUtils.maxWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imgBean == null) return;
        for (int i = 0; i < getChildCount() && i < imgBean.imgList.size(); i++) {
            View child = getChildAt(i);
            ImgBean.ImgList img = imgBean.imgList.get(i);
            int w = ImageLayoutUtils.cellWidth(img);
            int h = ImageLayoutUtils.cellHeight(img);
            int left = img.left + (w - child.getMeasuredWidth()) / 2;
            int top = img.top + (h - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
