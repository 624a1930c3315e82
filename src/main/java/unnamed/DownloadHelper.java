/*
 * Downloads a URL into a SwitchPhone folder under the public Downloads directory through the
 * system DownloadManager, or opens the file straight away when one with the same guessed name
 * already exists. checkPermissionAndDownload is the entry point and secures storage write
 * permission first. When permission is missing, a dialog anchored to the bottom explains the need,
 * and its confirm button starts the permission request. When permission is present, the request is
 * issued directly. Either way, a download starts only after a granted result.
 */
package unnamed;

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
import com.mm.switchphone.utils.DownloadCompleteReceiver;

import java.io.File;

public class DownloadHelper {
    public static void download(String uri, String mimeType, FragmentActivity activity) {
        enqueueDownload(uri, mimeType, activity);
    }

    public static void enqueueDownload(String uri, String mimeType, FragmentActivity activity) {
        // The name is guessed from the URL and MIME type, so the existence check and the download
        // destination use the same file name.
        final String fileName = URLUtil.guessFileName(uri, "", mimeType);
        // This fixed path has to match the destination given to setDestinationInExternalPublicDir
        // below; otherwise finished downloads would not be detected and would be fetched again.
        final String savePath = "/storage/emulated/0/Download/SwitchPhone/" + fileName;
        // Already downloaded: hand the existing file over instead of downloading again
        if (new File(savePath).exists()) {
            DownloadCompleteReceiver.openFile(activity, DownloadCompleteReceiver.getFileUri(new File(savePath)), savePath);
            return;
        }
        ToastUtils.showLongToastRes(activity, R.string.starting_download);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(true);
        // A generic binary type is relabelled as an Android package archive before it is set on
        // the request.
        if (mimeType.equals("application/octet-stream")) {
            mimeType = "application/vnd.android.package-archive";
        }
        request.setMimeType(mimeType);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SwitchPhone/" + fileName);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue only schedules the download and returns; completion is not awaited here.
        manager.enqueue(request);
    }

    public static void checkPermissionAndDownload(String uri, String mimeType, FragmentActivity activity) {
        if (!new PermissionRequest(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = View.inflate(activity, R.layout.alert_dialog_store, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new PermissionRequest(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                        if (granted) {
                            try {
                                download(uri, mimeType, activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Touches outside the dialog cannot close it, so it closes only through the confirm
            // button or the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    // Returning false leaves the key event unconsumed, so the dialog's default key
                    // handling still runs after the back key dismisses it.
                    return false;
                }
            });
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        } else {
            // Even when permission is already held, the request goes through PermissionRequest,
            // and only a true result leads to enqueueDownload; exceptions from the download are
            // printed, not rethrown.
            new PermissionRequest(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    try {
                        enqueueDownload(uri, mimeType, activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
