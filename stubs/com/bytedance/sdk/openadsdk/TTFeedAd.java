// Stand-in for the ad SDK's feed ad (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import java.util.Map;

public interface TTFeedAd {
    void setExpressRenderListener(MediationExpressRenderListener listener);

    Map<String, Object> getMediaExtraInfo();

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    View getAdView();

    void render();
}
