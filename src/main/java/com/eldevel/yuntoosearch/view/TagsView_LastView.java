/*
 * Shows comma-separated tags in a FlowView_LastView inflated from view_tags_lastview while keeping
 * the FlowView's existing last child pinned at the end. setFlowTags removes all children, puts
 * that saved child back and inserts each new tag just before it. A tap on a tag opens
 * SearchActivity with the tag as the key and pagerIndex 0. setMaxLines clamps this view's height
 * to the given number of lines, using the FlowView's measurement at the moment of the call.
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

public class TagsView_LastView extends FrameLayout {

    @SuppressWarnings("unused")
    private Context context;
    private FlowView_LastView flowView;

    public TagsView_LastView(Context context) {
        super(context);
        initView(context);
    }

    public TagsView_LastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagsView_LastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_tags_lastview, this);
        flowView = (FlowView_LastView) findViewById(R.id.flowView);
    }

    /**
     *标签的lines设置
     */
    public void setMaxLines(final int lines) {
                // Reads the FlowView's current measurement, so the clamp takes effect only once
                // the FlowView has been measured; a zero line height changes nothing.
                int lineHeight 	 = flowView.getLineHeight();
                int allLineHeight = flowView.getMeasuredHeight() - flowView.getPaddingTop() - flowView.getPaddingBottom();
                if (lineHeight != 0 && allLineHeight > lines*lineHeight) {
                    ViewGroup.LayoutParams lp = TagsView_LastView.this.getLayoutParams();
                    int verticalPadding = TagsView_LastView.this.getPaddingBottom() + TagsView_LastView.this.getPaddingTop();
                    lp.height = lines*lineHeight + verticalPadding;
                    TagsView_LastView.this.setLayoutParams(lp);
                }
    }

    public void setFlowTags(String keys) {
        try {
            if (flowView != null) {
                // The added comma yields no extra tag, because split drops trailing empty strings.
                keys = (keys + ",");
                String[] tags = keys.trim().split(",");

// 1.先将lastview拿出，然后因为后续一直要显示，所以暂时在flowView的子View中移除
                View lastView = flowView.getChildAt(flowView.getChildCount()-1);
                // The FlowView must already hold at least one child. With none, getChildAt returns
                // null, adding that null throws, and the catch below prints the error.
                flowView.removeAllViews();

                // Put back first, so the pinned child starts at index 0 and the tags go in front
                // of it.
                flowView.addView(lastView);

                for (int i = 0; i < tags.length; i++) {
                    final String key = tags[i].trim();

                    View view = UiUtils.inflate(R.layout.item_tag_pink);
                    TextView text = (TextView) view.findViewById(R.id.tag_text);
                    text.setText(UiUtils.text(key));

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("key", key);
                            map.put("pagerIndex", "0");
                            UiUtils.startActivity(SearchActivity.class,map);
                        }
                    });

                    // Inserting at childCount-1 keeps the tags in input order and the pinned child
                    // last, for example [L], then [a, L], then [a, b, L].
                    flowView.addView(view, flowView.getChildCount()-1);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
