// Stand-in for the ad SDK's segment info (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationConfigUserInfoForSegment {
    public String getChannel() {
        return null;
    }
}
