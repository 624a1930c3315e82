package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.mm.switchphone.R;

/**
 * Help for a peer phone that has not installed the app yet: how to get it there.
 */
public class OptionsDialog extends AlertDialog {

    public OptionsDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.options_title));
        setMessage(String.format(context.getString(R.string.options_message), context.getString(R.string.app_name)));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> dismiss());
    }
}
