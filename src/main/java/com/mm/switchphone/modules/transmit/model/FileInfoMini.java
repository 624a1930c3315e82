package com.mm.switchphone.modules.transmit.model;

import java.io.Serializable;

/**
 * The wire form of a FileInfo in the file list that a sender sends (Gson field names are the wire
 * names). content carries the contacts JSON of a type-7 entry.
 */
public class FileInfoMini implements Serializable {

    private String name;
    private long size;
    private String content;
    private int fileType;
    private String random;
    private int progress;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public String getRandom() { return random; }
    public void setRandom(String random) { this.random = random; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
