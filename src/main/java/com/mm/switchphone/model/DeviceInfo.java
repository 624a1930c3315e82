package com.mm.switchphone.model;

/**
 * The first line each side sends on TCP 8003 (Gson): phone model, phone type ("android"/"ios")
 * and the name shown to the peer.
 */
public class DeviceInfo {
    public String model;
    public String phoneType;
    public String phoneName;

    public DeviceInfo(String model, String phoneType, String phoneName) {
        this.model = model;
        this.phoneType = phoneType;
        this.phoneName = phoneName;
    }
}
