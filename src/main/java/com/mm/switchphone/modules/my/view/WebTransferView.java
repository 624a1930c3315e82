/*
 * Screen contract told whether connecting through a scanned QR code succeeded.
 */
package com.mm.switchphone.modules.my.view;

import com.mm.switchphone.base.BaseView;

/**
 * 发送文件到其他手机
 */
public interface WebTransferView extends BaseView {
    void scanQrConnectResult(boolean success);
}
