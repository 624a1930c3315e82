/*
 * Opens WebViewActivity through its startActivity helper from a plain host activity, replays the
 * resulting intent, and then calls the WebView's chrome client and the activity's download
 * listener by hand. The checks: a progress below 100 shows the progress bar and 100 hides it, a
 * received title fills title_tv, and a download start becomes a single DownloadManager request
 * followed by a toast.
 */
package com.mm.switchphone.modules.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.switchphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsPageShowsTitleAndHandsDownloadToDownloadManager() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebViewActivity.startActivity(host, "file:///android_asset/help.html");
        // The intent recorded by the host's shadow is what carries the URL, so the loaded URL
        // checks that startActivity passes it through.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());

        // At 40, below 100, the bar must be visible; the later call with 100 hides it.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_bar).getVisibility());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Help");
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, web.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Help", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());

        ToastUtils.toast = null; // shared Toast of an earlier test's application
        // Granting storage permission lets the listener enqueue straight away instead of asking
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Arguments: URL, user agent, an empty content disposition, a generic binary mime type and
        // a length of 1234.
        web.downloadListener.onDownloadStart("http://127.0.0.1:8/files/tool.apk", "ua", "", "application/octet-stream", 1234);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // a generic binary is handed over as an APK
        assertEquals("application/vnd.android.package-archive", shadowOf(downloads.getRequest(0)).getMimeType().toString());
        // After handing the request over, the activity shows the starting_download toast.
        assertEquals(web.getString(R.string.starting_download), ShadowToast.getTextOfLatestToast());
    }
}
