package com.mm.switchphone.model;

import android.net.NetworkInfo;

/**
 * Posted on the EventBus when the connectivity state changes.
 */
public class NetworkStateChanged {

    public NetworkInfo.State state;

    public NetworkStateChanged(NetworkInfo.State state) {
        this.state = state;
    }
}
