// Stand-in for the Umeng analytics SDK (not served): it records that it was set up and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static boolean preInitialized;
    public static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }
}
