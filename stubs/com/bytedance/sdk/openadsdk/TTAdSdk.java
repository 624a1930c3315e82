// Stand-in for the Pangle/GroMore ad SDK (an ad service, not rebuilt): init keeps the config, start reports success.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        callback.success();
    }
}
