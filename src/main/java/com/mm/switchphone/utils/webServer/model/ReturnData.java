/*
 * Single success flag written as JSON; false unless setSuccess(true) is called.
 */
package com.mm.switchphone.utils.webServer.model;

/**
 * The /delete answer.
 */
public class ReturnData {
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
