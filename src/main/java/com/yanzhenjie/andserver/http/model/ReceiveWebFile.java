/*
 * Holds a file name and integer progress, both public and mutable.
 */
package com.yanzhenjie.andserver.http.model;

public class ReceiveWebFile {

    public String name;
    public int progress;


    public ReceiveWebFile(String name, int progress) {
        this.name = name;
        this.progress = progress;
    }
}
