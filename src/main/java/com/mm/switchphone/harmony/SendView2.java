package com.mm.switchphone.harmony;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks a send screen implements to show transfer progress, contacts and results; what each
 * value holds is set by the caller.
 */
public  interface SendView2 extends BaseView {
    void progress(long progress);
    void onSendFileReady(long allSize);
    boolean isClient();
    void disconnect();
    void sendFail();
    void allSenFinish(String ip);
    void updatePerSize(ArrayList<FileInfo> per, String size, int progress);
    void setSendList(final List<FileInfo> sendList);
    void updateContacts(final ArrayList<PhoneBook> contacts, String deviceName);
    void updateSize(final String tips);
    void updateReceiveName(final String[] ip);
}
