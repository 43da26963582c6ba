/*
 * Lays out hashtag-style tags in a FlowView and then appends free text that starts in the space
 * left on the last tag row and continues below it. setFlowTags registers a one-shot
 * last-view-finished listener before it adds the tags. This makes addTextView run only after the
 * FlowView has laid them out and can report the remaining width of its last row. addTextView puts
 * as much text as fits in that width into one view and the rest into a multi-line view limited by
 * ellipsize and maxLines. Tag clicks go to the given ClickCallback, or open SearchActivity when
 * none is given.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.base.ClickCallback;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class TagsView_AddText extends FrameLayout {
    @SuppressWarnings("unused")
    private Context context;
    private FlowView flowView;

    public TagsView_AddText(Context context) {
        super(context);
         initView(context);
    }

    public TagsView_AddText(Context context, AttributeSet attrs) {
        super(context, attrs);
         initView(context);
    }

    public TagsView_AddText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
         initView(context);
    }

    private void initView(Context context){
        this.context = context;
        inflate(context, R.layout.view_tags, this);
        flowView = (FlowView) findViewById(R.id.flowView);
    }
    /**
     * Defaults to ellipsize true and maxLines 1.
     */
    public void setFlowTags(String keys,String text,ClickCallback onClickCallBack){
        setFlowTags(keys,text,true,onClickCallBack);
    }
    /**
     * maxLines defaults to 1.
     */
    public void setFlowTags(String keys,String text,boolean ellipsize,ClickCallback onClickCallBack){
        setFlowTags(keys,text,ellipsize,1,onClickCallBack);
    }
    /**
     * ellipsize defaults to true.
     */
    public void setFlowTags(String keys,String text,int maxLines,ClickCallback onClickCallBack){
        setFlowTags(keys,text,true,maxLines,onClickCallBack);
    }
    public void setFlowTags(String keys,final String text,final boolean ellipsize,final int maxLines,final ClickCallback onClickCallBack) {
        try {
            if (flowView != null) {
                // Registered before the tags are added and cleared on its first call. The text is
                // therefore appended once per setFlowTags call, and the views that addTextView
                // adds do not trigger it again.
                flowView.setOnLastViewFinishListener(new FlowView.OnLastViewFinishListener() {
                    @Override
                    public void onLayoutedFinish() {
                        flowView.setOnLastViewFinishListener(null);
                        addTextView(text,ellipsize,maxLines);
                    }
                });

                keys =(keys + ",");
                String[] tags = keys.trim().split(",");
                // Removes the tags and text views left from a previous call.
                flowView.removeAllViews();

                for (int i = 0; i < tags.length; i++) {
                    final String key = tags[i].trim();
                    // Blank entries, such as the middle of "a,,b" or an entry of only spaces, are
                    // skipped, so no empty tag is shown.
                    if(TextUtils.isEmpty(key)||TextUtils.isEmpty(key.trim()))continue;

                    View tagTV = UiUtils.inflate(R.layout.item_tag_bywho);
                    TextView tv = (TextView) tagTV.findViewById(R.id.tag_text);
                    // Each tag reads "#key " with a trailing space.
                    tv.setText(UiUtils.text("#" + key + " "));

                    // The click target is chosen per call: with a callback, a click reports the
                    // key instead of opening the search screen.
                    if (onClickCallBack == null) {
                        tagTV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("key", key);
                                map.put("pagerIndex", "0");
                                UiUtils.startActivity(SearchActivity.class,map);
                            }
                        });
                    }else{
                        tagTV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickCallBack.onTagClick(key);
                            }
                        });
                    }

                    flowView.addView(tagTV);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public FlowView getFlowView() {
        return flowView;
    }

    @SuppressWarnings("deprecation")
    public void addTextView(String text,boolean ellipsize,int maxLines) {
        int last_view_left = flowView.getLastRowSurplusWidth();
        // Inner width of the FlowView, its measured width less its left and right padding.
        int allWidth = flowView.getMeasuredWidth() - flowView.getPaddingLeft() - flowView.getPaddingRight();

        String ellipsizeText;

        View textV = UiUtils.inflate(R.layout.item_tag_text);
        YT_TextView lastView = (YT_TextView) textV.findViewById(R.id.text);


        // 按最后一行剩余宽度省略
        ellipsizeText = TextUtils.ellipsize(text, lastView.getPaint(),
                last_view_left - UiUtils.getDimen(R.dimen.base2dp), TextUtils.TruncateAt.END).toString();

        // When the whole text fits, ellipsize returns it unchanged and it is kept as is; otherwise
        // the shortened result also goes through TextMeasure.trimEnd.
        ellipsizeText = TextMeasure.getVisibleText(ellipsizeText,text,1);
        if(!text.equals(ellipsizeText)){
            ellipsizeText = TextMeasure.trimEnd(ellipsizeText);
        }

        int nextVisiniblePosition=0;
        // When nothing fits on the last row, no first view is added, the position stays 0 and the
        // whole text goes to the second view.
        if(!TextUtils.isEmpty(ellipsizeText)){
            lastView.setText(UiUtils.text(ellipsizeText));
            flowView.addView(textV);

            //下一个可见位置
            int seach_postion = text.indexOf(ellipsizeText);
            // Example: for text "hello world" with the visible part "hello", indexOf gives 0 and
            // the rest starts at 5, which is " world".
            nextVisiniblePosition  = seach_postion + ellipsizeText.length();
        }

        try {
            // If substring throws, the method returns without adding the second view.
            text = text.substring(nextVisiniblePosition);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if(!TextUtils.isEmpty(text)){
            View textSurplusV = UiUtils.inflate(R.layout.item_tag_text_surplus);
            YT_TextView textSurplusText = (YT_TextView) textSurplusV.findViewById(R.id.text);

            // Bounded by the full inner width, the remainder wraps onto its own lines below the
            // tags.
            textSurplusText.setMaxWidth(allWidth);
            textSurplusText.setSingleLine(false);
            // With ellipsize false the remainder may take any number of lines; otherwise it is
            // limited to maxLines.
            if(ellipsize){
                textSurplusText.setMaxLines(maxLines);
            }else{
                textSurplusText.setMaxLines(Integer.MAX_VALUE);
            }
            textSurplusText.setText(UiUtils.text(text));
            flowView.addView(textSurplusV);
        }
    }

}
