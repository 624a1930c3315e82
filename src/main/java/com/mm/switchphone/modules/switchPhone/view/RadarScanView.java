/*
 * Callbacks for a radar scan screen: connection success or failure, disconnection, and each device
 * found during discovery.
 */
package com.mm.switchphone.modules.switchPhone.view;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.utils.SearchThread;

public interface RadarScanView extends BaseView {
    //    链接服务器
    void onConnectSuccess();

    //链接失败
    void onConnectFail();

    //连接断开
    void onDisconnect();

    //    设备连接信息
    void onDeviceFound(SearchThread.DeviceBean deviceBean);

}
