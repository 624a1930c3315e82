// Replacement of lib_zxing's CodeUtils (com.uuzuche.lib_zxing, not served): the members the app calls, i.e. the
// scan screen's layout argument and the callback that receives a decoded QR text.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {
    public static final String LAYOUT_ID = "layout_id";

    /** The scan screen inflates layoutId as its view. */
    public static void setFragmentArgs(CaptureFragment fragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(bundle);
    }

    public interface AnalyzeCallback {
        /** A frame held a code: the frame and the code's text. Scanning pauses until the handler restarts it. */
        void onScanResult(Bitmap bitmap, String result);

        void onScanCancelled();
    }
}
