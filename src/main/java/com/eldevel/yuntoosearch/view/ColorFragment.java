/*
 * newInstance stores the bean as a Serializable argument, so a fragment re-created by the system
 * still finds it. onCreateView builds the whole view in code: a CardView filling its parent, with
 * one SimpleDraweeView filling the card.
 */
package com.eldevel.yuntoosearch.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldevel.yuntoosearch.bean.ViewPaperBean;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One card of the picked-pictures stack: the picture on a rounded card, its average colour shown
 * until it loads.
 */
public class ColorFragment extends Fragment {
    private static final String KEY_BEAN = "bean";

    public static ColorFragment newInstance(ViewPaperBean.DataBean bean) {
        ColorFragment fragment = new ColorFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CardView card = new CardView(inflater.getContext());
        // These are 6dp corners and 3dp elevation, set here directly rather than through
        // CardViewHelper's 4dp and 2dp style.
        card.setRadius(UiUtils.dpToPx(6));
        card.setCardElevation(UiUtils.dpToPx(3));
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SimpleDraweeView image = new SimpleDraweeView(inflater.getContext());
        card.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no arguments or no stored bean, the card is returned empty, with neither colour nor
        // picture.
        ViewPaperBean.DataBean bean = getArguments() == null ? null : (ViewPaperBean.DataBean) getArguments().getSerializable(KEY_BEAN);
        if (bean != null) {
            // The placeholder colour is applied before the load starts, so it is in place while
            // the request runs.
            UserManager.setAverageColor(bean.getImage_ave(), image);
            ImageLoader.load(bean.getImage_url(), image);
        }
        return card;
    }
}
