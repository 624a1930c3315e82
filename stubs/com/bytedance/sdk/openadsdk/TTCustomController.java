// Stand-in for the ad SDK's privacy controller (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public String getDevOaid() {
        return null;
    }
}
