/*
 * Rebuilds a FlowView_LastView so its original last child stays at the end, with hashtag-style
 * tags and then free text inserted before it. setFlowTags registers a one-shot listener that calls
 * addTextView once layout finishes. addTextView fills the space left on the last tag row with the
 * text that fits. It breaks the rest into single-row views, each sized to the FlowView's inner
 * width less 10dp and inserted before the pinned child. A tap on a tag opens SearchActivity with
 * the tag as the key and pagerIndex 0.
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
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class TagsView_LastView_AddText extends FrameLayout {
    @SuppressWarnings("unused")
	private Context context;
    private FlowView_LastView flowView;

    public TagsView_LastView_AddText(Context context) {
        super(context);
        initView(context);
    }

    public TagsView_LastView_AddText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView_LastView_AddText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_tags_lastview, this);
        flowView = (FlowView_LastView) findViewById(R.id.flowView);
    }

    public void setFlowTags(String keys, final String text) {
        try {
            if (flowView != null) {
                // Cleared on its first call, so the text views added later do not run addTextView
                // again.
                flowView.setOnLastViewFinishListener(new FlowView_LastView.OnLastViewFinishListener() {
                    @Override
                    public void onLayoutedFinish() {
                        flowView.setOnLastViewFinishListener(null);
                        addTextView(text);
                    }
                });
                keys = (keys + ",");
                String[] tags = keys.trim().split(",");
// 1.先将lastview拿出，然后因为后续一直要显示，所以暂时在flowView的子View中移除
                View lastView = flowView.getChildAt(flowView.getChildCount()-1);
                flowView.removeAllViews();
                // The FlowView must already hold a child; getChildAt(-1) returns null, and adding
                // null throws into the catch below.
                flowView.addView(lastView);
                for (int i = 0; i < tags.length; i++) {
                    final String key = tags[i].trim();

                    View view = UiUtils.inflate(R.layout.item_tag_bywho);
                    TextView tagText = (TextView) view.findViewById(R.id.tag_text);
                    tagText.setText(UiUtils.text(key));

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("key", key);
                            map.put("pagerIndex", "0");
                            UiUtils.startActivity(SearchActivity.class,map);
                        }
                    });

                    // Each tag goes just before the pinned child, keeping input order.
                    flowView.addView(view, flowView.getChildCount()-1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public FlowView_LastView getFlowView() {
        return flowView;
    }

    @SuppressWarnings("deprecation")
    public void addTextView(String text) {
        int last_view_left = flowView.getLastRowSurplusWidth();
        // Width given to each continuation row: the inner width of the FlowView less a 10dp
        // margin.
        int allWidth = flowView.getMeasuredWidth() - flowView.getPaddingLeft() - flowView.getPaddingRight()
                - UiUtils.getDimen(R.dimen.base10dp);

        String ellipsizeText;

        // The first piece is measured with this view's paint against the last row's leftover width
        // less 12dp.
        View textV = UiUtils.inflate(R.layout.item_tag_text);
        TextView lastView = (TextView) textV.findViewById(R.id.text);

        // 按最后一行剩余宽度省略
        ellipsizeText = TextUtils.ellipsize(text, lastView.getPaint(),
                last_view_left - UiUtils.getDimen(R.dimen.base12dp), TextUtils.TruncateAt.END).toString();

        ellipsizeText = TextMeasure.getVisibleText(ellipsizeText,text,1);

        // When the whole text fits, ellipsize returns it unchanged; otherwise the shortened part
        // also goes through TextMeasure.trimEnd.
        if(!text.equals(ellipsizeText)){
            ellipsizeText = TextMeasure.trimEnd(ellipsizeText);
        }

        int nextVisiniblePosition=0;
        // The next position is simply the visible length, so the visible part is taken as the
        // start of text: "abcdef" with "abc" visible continues from "def".
        if(!TextUtils.isEmpty(ellipsizeText)){
            lastView.setText(UiUtils.text(ellipsizeText));
            flowView.addView(textV, flowView.getChildCount()-1);

            //下一个可见位置
            nextVisiniblePosition  = ellipsizeText.length();
        }

        try {
            // If substring throws, the method returns without adding continuation rows.
            text = text.substring(nextVisiniblePosition);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Each pass cuts the longest fitting start of the remaining text into its own view and
        // drops it from text, until text is empty or substring throws.
        while(!TextUtils.isEmpty(text)) {
            View textSurplusV = UiUtils.inflate(R.layout.item_tag_text);
            TextView textSurplusText = (TextView) textSurplusV.findViewById(R.id.text);

            //取最大化的ellipsizeText
            ellipsizeText = TextUtils.ellipsize(text, textSurplusText.getPaint(),
                    allWidth, TextUtils.TruncateAt.END).toString();
            // 1.获取最大可见text
            ellipsizeText = TextMeasure.getVisibleText(ellipsizeText,text,1);
            if(!text.equals(ellipsizeText)){
                ellipsizeText = TextMeasure.trimEnd(ellipsizeText);
            }
            Logger.d(ellipsizeText);
            textSurplusText.setText(UiUtils.text(ellipsizeText));

            // Every piece goes before the pinned child, so the pieces stay in reading order ahead
            // of it.
            flowView.addView(textSurplusV, flowView.getChildCount()-1);

            try {
                text= text.substring(ellipsizeText.length());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

}
