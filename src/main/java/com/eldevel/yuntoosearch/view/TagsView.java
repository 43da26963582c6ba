/*
 * Fills a FlowView inflated from view_tags with one clickable tag view per comma-separated entry.
 * A tap on a tag opens SearchActivity with that tag as the key and pagerIndex 0. setMaxLines
 * registers a measure-finished listener on the FlowView, and once the content grows taller than
 * the requested number of lines, that listener shrinks this view to exactly those lines plus its
 * own vertical padding.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class TagsView extends FrameLayout {

    @SuppressWarnings("unused")
    private Context context;
    private FlowView flowView;

    public TagsView(Context context) {
        super(context);
        initView(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_tags, this);
        flowView = (FlowView) findViewById(R.id.flowView);
    }

    /**
     *标签的lines设置
     */
    public void setMaxLines(final int lines) {
        // The clamp runs from the FlowView's callback, so it is applied after the FlowView
        // finishes measuring rather than at the time of this call.
        flowView.setOnMeasuredFinishListener(new FlowView.OnMeasuredFinishListener() {
            @Override
            public void onMeasuredFinish() {
                int lineHeight 	 = flowView.getLineHeight();
                int allLineHeight = flowView.getMeasuredHeight() - flowView.getPaddingTop() - flowView.getPaddingBottom();
                if (lineHeight != 0 && allLineHeight > lines*lineHeight) {
                    ViewGroup.LayoutParams lp = TagsView.this.getLayoutParams();
                    int verticalPadding = TagsView.this.getPaddingBottom() + TagsView.this.getPaddingTop();
                    lp.height = lines*lineHeight + verticalPadding;
                    TagsView.this.setLayoutParams(lp);
                }
            }
        });
    }

    public void setFlowTags(String keys) {
        try {
            if (flowView != null) {
                // String.split drops trailing empty strings, so the added comma creates no extra
                // tag: "a,b" becomes "a,b," and splits to [a, b], and an empty keys string becomes
                // "," and splits to no tags at all.
                keys = keys + ",";
                String[] tags = keys.trim().split(",");
                flowView.reset();
                for (int i = 0; i < tags.length; i++) {
                    // Final so that each click listener keeps its own tag text.
                    final String key = tags[i].trim();

                    View tagTV = UiUtils.inflate(R.layout.item_tag_pink);
                    TextView tv = (TextView) tagTV.findViewById(R.id.tag_text);
                    tv.setText(UiUtils.text(key));

                    tagTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("key", key);
                            map.put("pagerIndex", "0");
                            UiUtils.startActivity(SearchActivity.class, map);
                        }
                    });
                    flowView.addView(tagTV);
                }
            }

        }catch (Exception e){
            // An exception while building a tag is printed, and the tags after it are not added.
            e.printStackTrace();
        }
    }

    public FlowView getFlowView() {
        return flowView;
    }
}
