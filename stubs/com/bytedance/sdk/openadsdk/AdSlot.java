// Stand-in for the ad SDK's ad request (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public String codeId;
    public int adCount;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        /**
         * This setter and the next drop their sizes in this stub, while the ad SDK's AdSlot keeps
         * them in the request.
         */
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public AdSlot build() { return slot; }
    }
}
