// Stand-in for the ad SDK's loader (an ad service, not rebuilt): no ad network here, so every load reports no fill.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        listener.onError(20001, "no ad");
    }
}
