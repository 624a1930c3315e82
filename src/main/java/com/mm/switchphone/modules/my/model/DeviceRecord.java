/*
 * Holds one transfer record, stored through LitePal, together with fields kept only in memory: the
 * fields marked @Column(ignore = true) hold list state (ad, checked, edit mode, icon, byte total,
 * ad name and link). getFileDetails runs a new query for the FileDetails rows of this record each
 * time it is called. It adds up their byte sizes into sizeNum and fills each detail with its send
 * or receive type, APK icon, package name and installed state. The @TreeDataType annotation links
 * records to TransHistoryParentItem, whose initChildList calls getFileDetails.
 */
package com.mm.switchphone.modules.my.model;

import com.mm.switchphone.base.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import unnamed.ApkUtils;
import com.baozi.treerecyclerview.annotation.TreeDataType;

/**
 * Lets the tree adapter wrap each DeviceRecord in a TransHistoryParentItem group row.
 */
@TreeDataType(iClass = TransHistoryParentItem.class)
public class DeviceRecord extends LitePalSupport {
    private long id;
    private String sender;
    private long date;
    private int type;               // 类型
    private boolean completed;      // 是否完成
    private int phoneType;          // 手机类型
    @Column(ignore = true)
    private boolean ad;
    @Column(ignore = true)
    private boolean checked;
    @Column(ignore = true)
    private String shortcut;
    /**
     * Stored as display text; TransHistoryParentItem.remove rewrites it from sizeNum with
     * FileUtils.formatBytes.
     */
    private String size;
    /**
     * Not stored; it holds a real total only after getFileDetails has reset and summed it, e.g.
     * details of 100 and 250 bytes give 350.
     */
    @Column(ignore = true)
    private long sizeNum;

    @Column(ignore = true)
    private String adName;

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    @Column(ignore = true)
    private String adUrl;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * When true, getFileDetails appends a completed = 0 condition to its filter.
     */
    @Column(ignore = true)
    private boolean onlyGetINcomplete;

    public boolean isOnlyGetINcomplete() {
        return onlyGetINcomplete;
    }

    public void setOnlyGetINcomplete(boolean onlyGetINcomplete) {
        this.onlyGetINcomplete = onlyGetINcomplete;
    }

    /**
     * Ad records have no file rows, so they get a fresh empty list and no database query.
     */
    public List<FileDetails> getFileDetails() {
        if (isAd()) {
            return new ArrayList<>();
        }

        String filter = "recordId=?"+(onlyGetINcomplete? "and completed = 0":"");
        List<FileDetails> details = LitePal.where(filter, String.valueOf(id))
                .find(FileDetails.class) ;

        // Refreshes the installed-package state before the loop so the isInstalled checks below
        // see the current state.
        ApkUtils.refreshInstalledPackages(AppContext.getInstance());
        sizeNum = 0;
        // The size is added before the try block, so a detail whose icon lookup throws still
        // counts toward sizeNum.
        for (FileDetails detail : details) {
            sizeNum += detail.getSize();


            // Any exception is caught per detail, so one unreadable path leaves that detail partly
            // filled and the loop goes on to the rest.
            try {
                detail.setSendOrRev(type);
                detail.setShortCut(ApkUtils.loadApkIconDefault(new File(detail.getPath()), 0, AppContext.getInstance()));

                // The package name is read from the static ApkUtils.archivePackage right after
                // this file's icon call, so the two steps stay together and in this order.
                detail.setPackName(ApkUtils.archivePackage);
                detail.setExist(ApkUtils.isInstalled(ApkUtils.archivePackage));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return details;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Column(ignore = true)
    private boolean editMode;

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public long getSizeNum() {
        return sizeNum;
    }

    public void setSizeNum(long sizeNum) {
        this.sizeNum = sizeNum;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
