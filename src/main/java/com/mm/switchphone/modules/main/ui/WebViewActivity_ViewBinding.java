/*
 * Binds WebViewActivity's web view, progress bar and title view as required views, so binding
 * fails if an id is absent or of the wrong type. It sets no click listeners, because back_layout
 * is wired in onCreate.
 */
package com.mm.switchphone.modules.main.ui;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;
import com.mm.switchphone.widget.LollipopFixedWebView;


public class WebViewActivity_ViewBinding implements Unbinder {
    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", LollipopFixedWebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
