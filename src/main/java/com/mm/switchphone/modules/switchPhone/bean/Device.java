package com.mm.switchphone.modules.switchPhone.bean;

/**
 * One UDP radar message (Gson): the sender's name, the message type (FIND_DEVICE_REQ/RSP/CHK,
 * CREATE_SERVER, CREATE_SERVER_OK), its phone type ("android"/"ios") and an action, "" unless set.
 */
public class Device {
    private String name;
    private String type;
    private String phoneType;
    private String action = "";

    /** Used by Gson, so a message without an action also reads as "". */
    private Device() {
    }

    public Device(String name, String type, String phoneType) {
        this.name = name;
        this.type = type;
        this.phoneType = phoneType;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getAction() {
        return action;
    }
}
