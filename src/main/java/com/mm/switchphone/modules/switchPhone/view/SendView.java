/*
 * Callbacks for the sending screen: sizes and file lists, progress, readiness, total time on
 * finish, failure, disconnection, receiver names and contacts, plus isClient, the one method that
 * returns a value.
 */
package com.mm.switchphone.modules.switchPhone.view;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public interface SendView extends BaseView {

    void updateSize(String size);

    void setSendList(List<FileInfo> sendFileList);


    void allSenFinish(String usedTime);

    boolean isClient();

    void progress(long progress);

    void onSendFileReady(long fileSize);

    void sendFail();

    void disconnect();

    void updatePerSize(ArrayList<FileInfo> list, String size,int type);

    void updateReceiveName(String[] strings);

    void updateContacts(ArrayList<PhoneBook> contacts, String contactFileSize);
}
