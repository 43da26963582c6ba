/*
 * Loads one URL in a WebView with JavaScript and DOM storage enabled, under a title bar and a
 * progress bar that shows until loading reaches 100. initData reads the URL, title and story flag
 * from the intent, and initView wires the WebView clients. The back key steps back through the
 * page history before leaving the screen, and onDestroy destroys the WebView.
 */
package com.eldevel.yuntoosearch.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.StringUtils;

/**
 * A web page inside the app. The URL travels as the intent's action; a story page (isstory) keeps
 * the story title given in "title", any other page shows its own title.
 */
public class WebViewActivity extends BaseActivity {

    private String url;
    private String title;
    /**
     * Read from the boolean extra "isstory", false when absent.
     */
    private boolean isStory;
    private WebView webView;

    @Override
    protected void initData() {
        // The URL is read from getAction(); with none, the view stays blank.
        url = getIntent().getAction();
        title = getIntent().getStringExtra("title");
        isStory = getIntent().getBooleanExtra("isstory", false);
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_webview, null);
    }

    @Override
    protected void initView() {
        final TextView titleView = (TextView) findViewById(R.id.titleName);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webProgress);
        titleView.setText(StringUtils.clean(title));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar hides on completion and shows again when a
                // new page starts loading.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A page title replaces the bar text unless this is a story page with a non-empty
                // given title.
                if (!isStory || TextUtils.isEmpty(title)) {
                    titleView.setText(StringUtils.clean(pageTitle));
                }
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the page history first; only on the first page does back close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy, so its resources are released along
            // with the screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}
