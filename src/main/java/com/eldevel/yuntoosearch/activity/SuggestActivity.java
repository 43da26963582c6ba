/*
 * Hosts a feedback screen by adding the feedback library's FeedbackFragment to the layout's
 * container.
 */
package com.eldevel.yuntoosearch.activity;

import android.view.View;

import com.umeng.fb.fragment.FeedbackFragment;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class SuggestActivity extends BaseActivity {
    private FeedbackFragment feedbackFragment;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_suggest);
    }

    @Override
    protected void initView() {
        // The conversation_id extra is passed through unchanged. The fragment is added on every
        // call to initView.
        feedbackFragment = FeedbackFragment.newInstance(getIntent().getStringExtra("conversation_id"));
        getSupportFragmentManager().beginTransaction().add(R.id.container, feedbackFragment).commit();
    }
}
