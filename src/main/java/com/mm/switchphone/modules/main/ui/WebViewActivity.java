/*
 * Displays one web page given as the url extra, with a progress bar and a title fed by the page.
 * startActivity builds the intent. onCreate binds the views, wires back_layout to finish and calls
 * initWebView, which configures settings, attaches the two inner clients and a DownloadHandler,
 * then loads the url. Back first walks the web history, and onDestroy releases the download
 * handler.
 */
package com.mm.switchphone.modules.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mm.switchphone.R;
import com.mm.switchphone.widget.LollipopFixedWebView;

import unnamed.DownloadHandler;
import unnamed.StatusBarUtils;

public class WebViewActivity extends AppCompatActivity {

    public LollipopFixedWebView mWebView;
    public ProgressBar mProgressBar;
    public TextView mTitleTv;


    public DownloadHandler downloadListener;

    public String url;

    private void onCloseClick(View view) {
       finish();
    }

    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, Color.WHITE);
        setContentView(R.layout.activity_web_view);
        // Binding must follow setContentView because the views it looks up live in that layout.
        // initWebView then relies on mWebView being set.
        ButterKnife.bind(this);
        findViewById(R.id.back_layout).setOnClickListener(view -> onCloseClick(view));

        // Read before initWebView, which passes it to loadUrl.
        url = getIntent().getStringExtra("url");


        initWebView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // 设置Web视图
        mWebView.setWebViewClient(new PageWebViewClient());
        mWebView.setWebChromeClient(new ProgressChromeClient());
        // Kept in a field so onDestroy can release it.
        downloadListener = new DownloadHandler(WebViewActivity.this);
        mWebView.setDownloadListener(downloadListener);
        mWebView.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and the activity closes only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadListener != null) {
            downloadListener.release();
        }
    }


    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar hides. Any other value shows the bar again if it was hidden and sets
            // it, so 30 shows the bar at 30.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored and the previous text stays. onPageFinished applies the
            // same rule.
            if (!TextUtils.isEmpty(title)) {
                mTitleTv.setText(title);
            }
        }
    }


    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTitleTv.setText(title);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any certificate error, so that page is not shown.
            super.onReceivedSslError(view, handler, error);
            if (handler != null) {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Schemes other than http and https go to an ACTION_VIEW intent in a new task, and if
            // no app can open it the exception is printed. Either way true is returned, so the
            // WebView does not load it.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // If getHitTestResult gives null, true is returned and nothing loads. Otherwise
                // the WebView loads the url itself and then returns super's result.
                if (url != null && hitTestResult != null) {
                    view.loadUrl(url);
                } else {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

}
