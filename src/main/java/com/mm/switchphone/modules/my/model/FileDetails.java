/*
 * LitePal row for one transferred file: name, path, size, type, the id of its record, a completion
 * flag and random. Only fields without ignore = true are stored; the ignored ones live in memory
 * and come back as false, null or 0 on every fresh load until code sets them again. The public
 * no-argument constructor lets LitePal build instances when it reads rows.
 */
package com.mm.switchphone.modules.my.model;

import android.graphics.Bitmap;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * One file of a transfer record (DeviceRecord, joined by recordId). The ignored fields hold the
 * history screen's view state and the APK state that DeviceRecord.getFileDetails fills in.
 */
public class FileDetails extends LitePalSupport {
    private String name;
    private String path;
    private long size;
    private int type;
    /**
     * Ties this row to its record, so a query on this column returns all files of one transfer.
     */
    private long recordId;
    private boolean completed;
    private String random;

    /**
     * Row selection in the list, kept in memory only and false again after each load.
     */
    @Column(ignore = true)
    private boolean checked;
    @Column(ignore = true)
    private boolean exist;
    @Column(ignore = true)
    private String packName;
    /**
     * Kept in memory only with the other ignored fields; a save never writes it.
     */
    @Column(ignore = true)
    private Bitmap shortCut;
    @Column(ignore = true)
    private int sendOrRev;

    public FileDetails() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public Bitmap getShortCut() {
        return shortCut;
    }

    public void setShortCut(Bitmap shortCut) {
        this.shortCut = shortCut;
    }

    public int getSendOrRev() {
        return sendOrRev;
    }

    public void setSendOrRev(int sendOrRev) {
        this.sendOrRev = sendOrRev;
    }
}
