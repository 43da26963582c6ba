/*
 * Lets the user send a report against one comment, with an optional text reason. The comment id
 * comes from the "comment_id" intent extra when the send button is tapped and is placed into the
 * report URL. The reply is judged in saveJson. A success flag of 1, or an empty error message,
 * counts as done and closes the page; a non-empty message is shown and the page stays open.
 */
package com.eldevel.yuntoosearch.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.bean.parser.CommentInspireInfoBeanParser;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;

import org.json.JSONObject;

/**
 * 举报评论activity
 */

public class ReportCommentActivity extends BaseActivity {

    private EditText reportTextInput;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_report_comment);
    }

    @Override
    protected void initView() {
        reportTextInput = (EditText) findViewById(R.id.et_report_text);
        ImageView back = (ImageView) findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setImageResource(R.drawable.icon_back);
        ((TextView) findViewById(R.id.tv_title_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap rather than in initData; the id is concatenated into the URL
                // unchanged.
                String commentId = getIntent().getStringExtra("comment_id");
                // A blank input sends an empty string; otherwise the trimmed text is sent.
                String sendReportText = "";
                if (!TextUtils.isEmpty(reportTextInput.getText().toString().trim())) {
                    sendReportText = reportTextInput.getText().toString().trim();
                }
                HttpClient.post(buildReportUrl(commentId),
                        RequestParams.buildReportParams(
                                sendReportText),
                        new CommentInspireInfoBeanParser(), new HttpClient.ResponseCallback() {
                            @Override
                            public void onSuccess(Object result) {


                            }

                            @Override
                            public void onError(String ex) {
                                // A request error shows the failure toast and leaves the page
                                // open, just as an unreadable reply does.
                                UiUtils.showToast("举报异常");
                            }

                            @Override
                            public void saveJson(String json) {
                                try {

                                    JSONObject jsonObject = new JSONObject(json);

                                    if (1 == jsonObject.getInt("success")) {
                                        UiUtils.showToast("举报成功");
                                        finish();
                                    } else {
                                        // A missing "error_message" key throws here and falls into
                                        // the catch below, which shows the failure toast and
                                        // leaves the page open.
                                        if ("".equals(jsonObject.getString("error_message"))) {
                                            UiUtils.showToast("举报成功");
                                            finish();
                                        } else {
                                            UiUtils.showToast(jsonObject.getString("error_message"));
                                        }

                                    }
                                } catch (Exception e) {
                                    UiUtils.showToast("举报异常");
                                }
                            }
                        });

            }
        });
    }


    /**
     * For id 42 this yields BASE_URL followed by "api/comment/42/bad_report/".
     */
    private static String buildReportUrl(String commentId) {

        return ApiConfig.BASE_URL + "api/comment/" + commentId + "/bad_report/";
    }
}
