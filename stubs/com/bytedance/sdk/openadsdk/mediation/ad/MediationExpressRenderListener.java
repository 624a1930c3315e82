// Stand-in for the ad SDK's render callback (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {
    void onAdShow();

    void onAdClick();

    void onRenderSuccess(View view, float width, float height, boolean isExpress);

    void onRenderFail(View view, String message, int code);
}
