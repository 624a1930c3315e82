package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.mm.switchphone.R;

/**
 * Asks at the bottom of the screen which kind of phone receives: an iPhone or another phone.
 * The callback gets the dialog so it can dismiss it.
 */
public class RadarDialog extends Dialog {

    public interface Callback {
        void onIosSelected(Dialog dialog);

        void onOtherSelected(Dialog dialog);
    }

    public final Callback callback;

    public RadarDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_send);
        findViewById(R.id.ios_btn).setOnClickListener(v -> callback.onIosSelected(this));
        findViewById(R.id.android_btn).setOnClickListener(v -> callback.onOtherSelected(this));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
