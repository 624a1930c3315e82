/*
 * Mutable holder for one entry of the send or receive lists. It carries the file itself (path,
 * name with and without extension, type, size in bytes and its display text) and the screen's
 * state for it (preview bitmap or GIF drawable, selection, progress, result and procceed). Every
 * field keeps its Java default, null, false or 0, until a setter fills it.
 */
package com.mm.switchphone.modules.transmit.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One file offered for sending or received: path, names, type (1 apk, 2 photo, 3 music, 4 video,
 * 5 document, 7 contacts), size and transfer progress. extra carries the contacts JSON.
 */
public class FileInfo {

    /**
     * Lower-case extensions with their dot, such as ".docx", that count as type 5; a name like
     * report.PDF matches only if it is compared in lower case.
     */
    public static final String[] EXTEND_DOCUMENTS = {".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".wps"};

    private String filePath;
    private String name;
    private String nameWithEx;
    private int fileType;
    /**
     * Raw byte count; sizeDesc is its display text and is set separately, so the two can disagree
     * if only one is updated.
     */
    private long size;
    private String sizeDesc;
    private Bitmap bitmap;
    private Drawable gifDrawable;
    private String extra;
    private boolean procceed;
    private int result;
    /**
     * Transfer progress, 0 until a setter changes it.
     */
    private int progress;
    private String random;
    private boolean selected;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNameWithEx() { return nameWithEx; }
    public void setNameWithEx(String nameWithEx) { this.nameWithEx = nameWithEx; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getSizeDesc() { return sizeDesc; }
    public void setSizeDesc(String sizeDesc) { this.sizeDesc = sizeDesc; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public Drawable getGifDrawable() { return gifDrawable; }
    public void setGifDrawable(Drawable gifDrawable) { this.gifDrawable = gifDrawable; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public boolean getProcceed() { return procceed; }
    public void setProcceed(boolean procceed) { this.procceed = procceed; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getRandom() { return random; }
    public void setRandom(String random) { this.random = random; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
