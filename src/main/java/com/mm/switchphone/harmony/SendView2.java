/*
 * Callback contract that a sending screen implements so a transfer process can report to it: the
 * total size once files are ready, running progress, list and size updates per content type,
 * contacts with their file size, receiver names, and the end result as elapsed time, failure or
 * disconnection; isClient is the one question it answers back.
 */
package com.mm.switchphone.harmony;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public  interface SendView2 extends BaseView {
    void progress(long progress);
    void onSendFileReady(long allSize);
    boolean isClient();
    void disconnect();
    void sendFail();
    void allSenFinish(String usedTime);
    void updatePerSize(ArrayList<FileInfo> list, String size, int type);
    void setSendList(final List<FileInfo> sendList);
    void updateContacts(final ArrayList<PhoneBook> contacts, String contactFileSize);
    void updateSize(final String size);
    void updateReceiveName(final String[] names);
}
