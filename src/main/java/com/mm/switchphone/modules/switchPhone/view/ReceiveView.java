/*
 * Callbacks for the receiving screen: the incoming file list, per-file and total progress with
 * speed and remaining time, hotspot name, password and IP, a QR bitmap, peer names, client connect
 * or disconnect, and an exchange prompt with directory info.
 */
package com.mm.switchphone.modules.switchPhone.view;

import android.graphics.Bitmap;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;

import java.util.ArrayList;

public interface ReceiveView extends BaseView {
    void updateReceiveList(ArrayList<FileInfoMini> fileInfoMinis);

    void receiveProgress(long fileSize, long progress, String speed, String remainStr,int totalProgress,long remainSecond);

    void onApSetupSuccess(String wifiName, String wifiPassword, String ip);

    void setQr(Bitmap bitmap);

    void setDeviceName(String[] strings);

    void clientConnected();

    void clientDisconnect();

    void isExchange(DivDirInfo[] divDirInfos);
}
