/*
 * The header is one EditText that fills the row. Its TextWatcher calls requestData after every
 * change, and the constructor calls requestData once more at the end. The listener therefore gets
 * an empty query while the view is still being built, before it is attached. requestData can also
 * be called from outside with any listener to repeat the current keyword.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldevel.yuntoosearch.base.QueryListener;
import com.eldevel.yuntoosearch.utils.UiUtils;

/**
 * Search header of the gallery list: every edit of the field reports the keyword as a query, and
 * requestData reports the current keyword again (an empty keyword lists every gallery).
 */
public class FindArtsHeadView extends LinearLayout {
    private final EditText searchField;

    public FindArtsHeadView(Context context, final QueryListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = UiUtils.dpToPx(10);
        setPadding(pad, pad, pad, pad);
        searchField = new EditText(context);
        searchField.setHint("搜索画廊");
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 makes the field fill the row inside the 10dp padding.
        addView(searchField, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires once per change, including a programmatic setText; typing "abc" sends
                // "a", "ab" and "abc", while pasting it sends only "abc".
                requestData(listener);
            }
        });
        requestData(listener);
    }

    public void requestData(QueryListener listener) {
        if (listener != null) {
            // The keyword is trimmed: "  cat " is reported as "cat", and a field of only spaces is
            // reported as "".
            listener.onQuery(searchField.getText().toString().trim());
        }
    }
}
