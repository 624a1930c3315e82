/*
 * Shows a privacy policy page in a WebView inside a dialog that the user can only leave by
 * agreeing or disagreeing. onCreate builds the layout, switches between the page, a progress bar
 * and an error text as loading succeeds or fails, and chooses the page by the device language. The
 * result is reported once per click through the Callback, and show resizes the window after the
 * base class has shown it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.switchphone.R;
import com.mm.switchphone.utils.ScreenUtils;

import java.util.Locale;

public class PrivacyDialog extends Dialog {

    public final Context context;
    /**
     * Stays true once any load error occurs, so a later onPageFinished cannot hide the error text
     * again.
     */
    public boolean loadFailed = false;
    public Callback listener;

    public PrivacyDialog(Context context, Callback listener) {
        super(context, R.style.BaseStyleDialog);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        ProgressBar progressBar = view.findViewById(R.id.progress);
        TextView errorView = view.findViewById(R.id.error_layout);
        WebView webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished is also called after a failed load, so the page is shown only if
                // no error was reported.
                if (!loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                loadFailed = true;
                webView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                webView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Wide viewport with overview mode fits the page's layout width to the dialog.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        view.findViewById(R.id.btn_sure).setOnClickListener(this::onAgreeClicked);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onDisagreeClicked);
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        // Any language code containing "en" gets the English page; every other language gets the
        // Chinese one.
        if (lang.contains("en")) {
            webView.loadUrl("https://policy.example/privacy_en.html");
        } else {
            webView.loadUrl("https://policy.example/privacy_zh.html");
        }
        setContentView(view);
        // With both disabled, back presses and outside touches cannot close the dialog, so a
        // button must be used.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Trace: a screen height of 2000 px gives a dialog height of 1200 px.
        p.height = ScreenUtils.getScreenHeight(context) * 3 / 5;
        window.setAttributes(p);
    }

    /**
     * Disagreeing does not dismiss the dialog; the listener decides what follows.
     */
    private void onDisagreeClicked(View v) {
        if (listener != null) {
            listener.onResult(false);
        }
    }

    private void onAgreeClicked(View v) {
        // Agreeing dismisses before reporting, so the listener runs with the dialog already
        // closed.
        dismiss();
        if (listener != null) {
            listener.onResult(true);
        }
    }

    public interface Callback {
        void onResult(boolean result);
    }

    @Override
    public void show() {
        // The first show runs onCreate, which sets a full width; the width set after it replaces
        // that.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Trace: a 1080 px wide screen gives 1080 * 295 / 375 = 849 px after integer division.
        attributes.width = ScreenUtils.getScreenWidth(context) * 295 / 375;
        getWindow().setAttributes(attributes);
    }
}
