/*
 * Shows a confirm/cancel alert titled with the app name and passes each button press to a callback
 * supplied by the caller.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mm.switchphone.R;

public class DialogUtils {

    public static void showConfirmDialog(Context context, String msg, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle(context.getString(R.string.app_name));
        // The callback must not be null, or a button click throws.
        builder.setPositiveButton(context.getString(R.string.text_confirm), (dialog, which) -> callback.onConfirm());
        builder.setNegativeButton(context.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
        // Closing the dialog with back or an outside touch calls neither callback method.
        builder.create().show();
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
