/*
 * Shows a strip of three square tiles. setData always rebuilds three equal-width tiles and fills
 * those that have a picture. onMeasure sets the strip's height to one tile's width.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The picture strip of a gallery card: the first three pictures side by side as square tiles.
 * Taps go to the card.
 */
public class ItemGallery extends LinearLayout {
    private static final int MAX_IMAGES = 3;

    public ItemGallery(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ItemGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<HomeListBeanV2.DataEntity.ImageListEntry> images) {
        removeAllViews();
        if (images == null) return;
        int gap = UiUtils.dpToPx(2);
        // All three tiles are added even when there are fewer pictures, so the grid keeps its
        // shape and tiles past the end of the list stay empty. A null list adds no tiles.
        for (int i = 0; i < MAX_IMAGES; i++) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.leftMargin = i == 0 ? 0 : gap;
            addView(image, lp);
            if (i < images.size() && images.get(i) != null) {
                UserManager.setAverageColor(images.get(i).image_ave, image);
                ImageLoader.load(images.get(i).image_url, image);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width less the two gaps is split three ways. For example, at 300px wide with 4px
        // gaps, (300 - 8) / 3 = 97px, which matches what the weights give each tile. Math.max
        // stops a too-narrow width from producing a negative height.
        int tile = (width - UiUtils.dpToPx(2) * (MAX_IMAGES - 1)) / MAX_IMAGES;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, tile), MeasureSpec.EXACTLY));
    }
}
