/*
 * Builds the block in code, with no layout file. setData discards the old rows and calls createRow
 * once for each story. createRow puts together the cover, the text column and the click handler
 * for that one story. Each row's listener captures its own story, so the row always opens the
 * story it shows.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "stories you may like" block under a story: one row per recommended story (cover, title,
 * author); a tap opens that story.
 */
public class ItemDetailStoryList extends LinearLayout {

    public ItemDetailStoryList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ItemDetailStoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This can be called again with new data. Old rows are removed first, a null list leaves the
     * block empty, and null entries are skipped, so each non-null story gets exactly one row.
     */
    public void setData(List<HomeListBeanV2.DataEntity> stories) {
        removeAllViews();
        if (stories == null) return;
        for (HomeListBeanV2.DataEntity story : stories) {
            if (story != null) addView(createRow(story));
        }
    }

    private View createRow(final HomeListBeanV2.DataEntity story) {
        Context context = getContext();
        int pad = UiUtils.dpToPx(10);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Top and bottom padding are half the side padding, rounded down by integer division. For
        // example, if 10dp were 25px, top and bottom would get 12px.
        row.setPadding(pad, pad / 2, pad, pad / 2);

        SimpleDraweeView cover = new SimpleDraweeView(context);
        row.addView(cover, new LayoutParams(UiUtils.dpToPx(100), UiUtils.dpToPx(66)));
        ImageLoader.load(story.item_cover_url, cover);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the text column all the width left after the 100dp cover
        // and the margin. Long titles therefore wrap within the row instead of widening it.
        LayoutParams textsLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textsLp.leftMargin = pad;
        row.addView(texts, textsLp);

        TextView title = new TextView(context);
        // A missing title still gets an empty title view, so the author line stays beneath it.
        title.setText(TextUtils.isEmpty(story.story_title) ? "" : story.story_title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(15);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);

        // When there is no nickname, the author line is left out and the row holds only the title.
        if (!TextUtils.isEmpty(story.user_nickname)) {
            TextView author = new TextView(context);
            author.setText(story.user_nickname);
            author.setTextColor(Color.GRAY);
            author.setTextSize(12);
            author.setSingleLine(true);
            texts.addView(author);
        }

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page gets only the story id, as text under the key "storyId".
                Map<String, String> map = new HashMap<>();
                map.put("storyId", "" + story.story_id);
                UiUtils.startActivity(DetailActivity_revise.class, map);
            }
        });
        return row;
    }
}
