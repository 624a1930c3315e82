/*
 * Event that carries only an integer progress value.
 */
package com.mm.switchphone.event;

public class FileDownByPcProgress {

    public FileDownByPcProgress(int progress) {
        this.progress = progress;
    }

    public int progress;
}
