/*
 * Shows a centered, full-width, non-cancelable dialog with cancel and OK buttons, and a native ad
 * inside it when one has been fetched. The constructor starts loading the ad at once, so it can
 * finish before the dialog is shown. show calls super.show first, which runs onCreate on the first
 * show and inflates the layout that show then searches for the ad container. Both buttons dismiss
 * the dialog, call the onHidden hook and then pass the click to the listener given at
 * construction.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.mm.switchphone.R;
import com.mm.switchphone.utils.GroMoreNativeAd;

import java.util.List;

public class AdCloseDialog extends Dialog {
    public Activity activity;
    public GroMoreNativeAd adLoader;
    public FrameLayout adContainer;
    public View.OnClickListener clickListener;
    public View layout;
    /**
     * Set to true when loading ends without a usable ad, either on failure or on a null or empty
     * list. A successful load leaves it false.
     */
    public boolean adLoaded;

    public AdCloseDialog(Activity context, View.OnClickListener clickListener) {
        super(context, R.style.TransColorDialogStyle);
        this.activity = context;
        this.clickListener = clickListener;
        adLoader = new GroMoreNativeAd();
        // Loading starts before the dialog is created, so by the time show runs the loader may
        // already hold a feed ad.
        adLoader.load(context, null, new GroMoreNativeAd.GMNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFail(String error) {
                adLoaded = true;
            }

            @Override
            public void onAdLoaded(@NonNull List<? extends TTFeedAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    adLoaded = true;
                }
            }
        });
    }

    /**
     * True only once the loader holds a feed ad. show relies on this to decide whether to reveal
     * and fill the ad container, and leaves the container as laid out otherwise.
     */
    public boolean hasAdLoaded() {
        return adLoader != null && adLoader.getMTTFeedAd() != null;
    }

    public void createDialog() {
        create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(activity);
        layout = inflater.inflate(R.layout.dialog_close_ad, null);
        setCancelable(false);
        layout.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
            onCancelClick(v);
        });
        layout.findViewById(R.id.ok_tv).setOnClickListener(v -> {
            onOkClick(v);
        });
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Gravity and size are set after setContentView, and the window is centered, as wide as
        // its parent and as tall as its content.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }


    @Override
    public void show() {
        super.show();
        // This runs after super.show(), which has built the dialog through onCreate, so layout is
        // already inflated when the container is looked up.
        adContainer = layout.findViewById(R.id.ad_container);
        if (hasAdLoaded()) {
            adContainer.setVisibility(View.VISIBLE);
            adLoader.showExpressView(adLoader.getMTTFeedAd(), activity, adContainer);

        }


    }

    /**
     * The dialog closes and onHidden runs before the caller's listener sees the click, so the
     * listener always runs with the dialog already dismissed.
     */
    private void onCancelClick(View v) {
        dismiss();
        onHidden();
        clickListener.onClick(v);
    }

    private void onOkClick(View v) {
        dismiss();
        onHidden();
        clickListener.onClick(v);
    }

    /**
     * Empty hook called after each button dismissal, for subclasses to override.
     */
    public void onHidden() {
    }
}
