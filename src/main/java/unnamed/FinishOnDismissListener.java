package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog listener that finishes the activity when the dialog
 * is either cancelled or a button is clicked.
 */
public final class FinishOnDismissListener implements
        DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener,
        Runnable {

    public final Activity activity;

    /**
     * Allocates an {@code FinishOnDismissListener} object that can be used
     * to finish the supplied activity.
     *
     * @param activity the activity to finish on clicking a dialog button or
     *                 cancelling the dialog.
     */
    public FinishOnDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        run();
    }

    @Override
    public void run() {
        activity.finish();
    }

}
