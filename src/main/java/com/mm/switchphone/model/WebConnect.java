package com.mm.switchphone.model;

import com.mm.switchphone.utils.webServer.RestrictUserInterceptor;

/**
 * Posted when a browser pairs (success, with the callback that drops it) or leaves.
 */
public class WebConnect {
    public boolean success;
    public RestrictUserInterceptor.ConnectCallback connectCallback;

    public WebConnect(boolean success, RestrictUserInterceptor.ConnectCallback connectCallback) {
        this.success = success;
        this.connectCallback = connectCallback;
    }
}
