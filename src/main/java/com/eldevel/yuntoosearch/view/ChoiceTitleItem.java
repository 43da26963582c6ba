/*
 * Wraps one inflated YT_TextView and forwards text, color and size to it. Each setter does nothing
 * if the child was not found.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class ChoiceTitleItem extends FrameLayout{

    private YT_TextView mItemText;

    boolean isShowLeft = true;


    public ChoiceTitleItem(Context context) {
        super(context);
        initView(context);
    }

    public ChoiceTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChoiceTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context){
        View.inflate(context, R.layout.item_choice_titletag,this);

        mItemText= (YT_TextView) findViewById(R.id.itemText);

    }


    public void setText(CharSequence text){
        if(mItemText!=null){
            // Only a String or null goes through formatText; any other CharSequence, such as a
            // SpannableString, is set as it is so its styling is kept.
            if (text == null || text instanceof String) {
                mItemText.setText(UiUtils.formatText((String) text));
            } else {
                mItemText.setText(text);
            }
        }

    }

    public void setTextColor(int color){
        if(mItemText!=null){
            mItemText.setTextColor(color);
        }
    }

    public void setTextSize(float size){
        if(mItemText!=null){
            // Size is read as dp instead of the TextView default of sp, so it does not follow the
            // user's font scale.
            mItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        }
    }
}
