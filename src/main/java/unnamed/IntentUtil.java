package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.mm.switchphone.base.AppContext;

import java.io.File;
import java.util.Locale;

/**
 * Intents that open a received file in the app that handles its type, and the contacts app for
 * received contacts.
 */
public class IntentUtil {

    /**
     * ACTION_VIEW of the file through the app's FileProvider ("<package>.provider"), typed by the
     * file's extension; any type when the extension is unknown.
     */
    public static Intent getFileIntent(String filePath) {
        Context context = AppContext.getInstance();
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        return intent;
    }

    public static Intent getOpenFileIntent(String filePath) {
        return getFileIntent(filePath);
    }

    public static Intent getOpenIntent(String filePath) {
        return getFileIntent(filePath);
    }

    /** The contacts app, where received contacts (file type 7) were written. */
    public static Intent getDefaultIntent() {
        return new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
    }

    public static Intent getContactsIntent() {
        return getDefaultIntent();
    }
}
