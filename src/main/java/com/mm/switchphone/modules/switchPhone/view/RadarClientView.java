/*
 * Callbacks a radar client screen receives for server connection success or failure,
 * disconnection, each discovered device, and client connection.
 */
package com.mm.switchphone.modules.switchPhone.view;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.utils.SearchThread;

public interface RadarClientView extends BaseView {

    void onConnectServerSuccess();//服务器连接成功

    void onConnectFail();//连接服务器失败

    void onDisconnect();//连接断开

    void onDeviceFound(SearchThread.DeviceBean deviceBean);//收到设备消息后返回

    void clientConnected();
}
