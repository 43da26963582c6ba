package com.eldevel.yuntoosearch.utils.ui;

import android.support.v7.widget.CardView;

import com.eldevel.yuntoosearch.utils.UiUtils;

public class CardViewHelper {

    /** The app's card look: 4dp corners, 2dp shadow, same padding on every API level. */
    public static void applyCardStyle(CardView card) {
        card.setRadius(UiUtils.dpToPx(4));
        card.setCardElevation(UiUtils.dpToPx(2));
        card.setUseCompatPadding(true);
        card.setPreventCornerOverlap(false);
    }
}
