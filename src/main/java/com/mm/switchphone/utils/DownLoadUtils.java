/*
 * Downloads a URL through the system DownloadManager into a SwitchPhone folder under the public
 * Downloads directory, once write-storage permission is granted. startDownload is the entry point.
 * If the permission is not yet granted, it shows a bottom-anchored dialog whose confirm button
 * requests it; otherwise it requests straight away. Either path calls downloadBySystem only on a
 * granted result and prints and swallows its exceptions. downloadBySystem opens a file that
 * already exists under the same guessed name instead of fetching it again.
 */
package com.mm.switchphone.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.mm.switchphone.R;

import java.io.File;

import unnamed.PermissionRequest;

public class DownLoadUtils {
    private static void downloadBySystem(String url, String mimetype, FragmentActivity context)
    {
        // An empty content disposition leaves the name to the URL and MIME type, e.g. a URL ending
        // in /files/app.apk gives "app.apk".
        String fileName = URLUtil.guessFileName(url, "", mimetype);
        // This absolute path names the same file that the enqueue below writes via the Downloads
        // subpath, so a finished earlier download is found by name.
        String filePath = "/storage/emulated/0/Download/SwitchPhone/" + fileName;

        File file = new File(filePath);
        if(file.exists()) {
            // An existing file is opened with a MIME type worked out from the file by
            // DownloadCompleteReceiver; no toast is shown and nothing is enqueued.
            DownloadCompleteReceiver.openFile(context, DownloadCompleteReceiver.getMIMEType(file), filePath);
        } else {
            ToastUtil.showLong(context, R.string.start_download);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedOverMetered(true);
            // Only "application/octet-stream" is replaced, by the APK package type; any other MIME
            // type passes through unchanged.
            request.setMimeType(mimetype.equals("application/octet-stream") ? "application/vnd.android.package-archive" : mimetype);
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverRoaming(true);
            // The relative path "SwitchPhone/" + fileName must stay in step with filePath above,
            // or the existence check stops matching.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SwitchPhone/" + fileName);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download id returned by enqueue is not kept.
            downloadManager.enqueue(request);
        }
    }
    public static void startDownload(String url, String mimetype, FragmentActivity context) {
        PermissionRequest permissionHelper = new PermissionRequest(context);
        // The explanatory dialog is shown only when the permission is not yet granted.
        if(!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.alert_dialog_store, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            //confirm
            View btn = view.findViewById(R.id.confirm_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the permission request starts.
                    alertDialog.dismiss();
                    PermissionRequest permissionHelper2 = new PermissionRequest(context);
                    // The subscriber receives the grant result; a denial ends silently.
                    permissionHelper2.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                            (isGranted) -> {
                                if(isGranted) {
                                    try {
                                        downloadBySystem(url, mimetype, context);
                                    } catch (Exception e) { e.printStackTrace(); }
                                }
                            });
                }
            });
            //防止点击边缘消失dialog
            alertDialog.setCanceledOnTouchOutside(false);
            //按返回键关闭dialog
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog explicitly, and returning false leaves the key
                    // event unconsumed.
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            //使背景透明
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            //设置dialog的位置
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            alertDialog.show();
        } else {
            // Even when the permission is already granted, the request is still made, and the
            // download starts only once it reports granted.
            permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                    (isGranted) -> {
                        if(isGranted) {
                            try {
                                downloadBySystem(url, mimetype, context);
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });
        }
    }
}
