package com.mm.switchphone.modules.switchPhone.view;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public interface SendView extends BaseView {

    void updateSize(String size);

    void setSendList(List<FileInfo> sendFileList);


    void allSenFinish(String transMode);

    boolean isClient();

    void progress(long speed);

    void onSendFileReady(long fileSize);

    void sendFail();

    void disconnect();

    void updatePerSize(ArrayList<FileInfo> list, String fileInfoName,int size);

    void updateReceiveName(String[] strings);

    void updateContacts(ArrayList<PhoneBook> contacts, String transMode);
}
