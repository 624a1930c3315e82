/*
 * Static helpers that give a file a content Uri through the app's FileProvider and open it in an
 * app that handles the MIME type looked up from its extension.
 */
package com.mm.switchphone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.mm.switchphone.base.AppContext;

import java.io.File;

/**
 * Opening a downloaded file: its content Uri (the app's FileProvider) and the viewer for its type.
 */
public class DownloadCompleteReceiver {

    public static Uri getFileUri(File file) {
        Context context = AppContext.getInstance();
        // The authority is the package name plus ".provider"; the file must lie in a path that
        // provider shares, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static void openFile(Context context, Uri uri, String path) {
        // The type comes from the path, not the uri; lower-casing lets "Photo.JPG" find "jpg" and
        // so "image/jpeg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        // NEW_TASK lets a non-activity context start the viewer; the read grant lets it open the
        // content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
