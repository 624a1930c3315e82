package com.mm.switchphone.utils.webServer.model;

/**
 * Posted by the web-transfer screen when it drops the browser; AndServerService tells the browser.
 */
public class DisconnectWeb {
}
