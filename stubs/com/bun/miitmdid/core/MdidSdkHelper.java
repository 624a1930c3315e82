// Stand-in for the MSA OAID SDK (a device service that is not served): it reports "not supported".
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean logEnable, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 0;
    }
}
