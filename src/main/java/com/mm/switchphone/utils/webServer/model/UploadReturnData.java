package com.mm.switchphone.utils.webServer.model;

/**
 * The /upload answer: "success" or "fail".
 */
public class UploadReturnData {
    private String state;

    public void setState(String state) {
        this.state = state;
    }
}
