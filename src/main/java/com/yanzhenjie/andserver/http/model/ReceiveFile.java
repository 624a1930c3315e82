/*
 * Wraps a single ReceiveWebFile in a public field.
 */
package com.yanzhenjie.andserver.http.model;

public class ReceiveFile {
    public ReceiveWebFile receiveWebFile;

    public ReceiveFile(ReceiveWebFile receiveWebFile) {
        this.receiveWebFile = receiveWebFile;
    }
}
