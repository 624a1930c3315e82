/*
 * Serializable row data for one transfer: byte counts for the current file and for all files, file
 * name, device and direction, plus an itemType defaulting to 1 that getItemType returns.
 */
package com.mm.switchphone.utils.socket;

import java.io.Serializable;

public class Transmission implements Serializable, MultiItemEntity {

    @Override
    public int getItemType() {
        return itemType;
    }

    public int itemType = 1;
    /**
     * 已经传输的总长度
     */
    public long transLength;
    /**
     * 当前文件传输长度
     */
    public long currentTransLength;

    /**
     * 全部文件的长度
     */
    public long allFilesLength;
    /**
     * 当前文件文件的长度
     */
    public long fileLength;
    public String content;
    // 需要显示的文件名
    public String fileName;
    // 哪个设备发送或接收
    public int deviceType = 2;
    // 发送还是接收
    public int transmissionType;


}
