/*
 * Event that carries a file name and an integer progress value.
 */
package com.mm.switchphone.event;

public class DownByPcFile {

    public DownByPcFile(String name, int progress) {
        this.name = name;
        this.progress = progress;
    }

    public String name;
    public int progress;

}
