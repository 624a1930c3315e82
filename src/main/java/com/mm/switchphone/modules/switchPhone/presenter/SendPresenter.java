/*
 * Builds the queue of files and contacts to send to another phone and drives the transfer over
 * whichever socket side this device holds: ClientThread when the view reports a client role,
 * MyServer otherwise. send collects items from AppContext into a Stack and an ordered list, sends
 * the list and catalog first, then starts a chain. In the chain, sendFile pops one item and sends
 * it on a new thread, and SendProgressCallBack.done pops the next until the stack is empty.
 * Progress, contact, device-name and completion updates are posted to the main looper through
 * mainHandler.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.switchPhone.view.SendView;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.ContactUtils;
import com.mm.switchphone.utils.FileUtils;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class SendPresenter extends BasePresenterImpl<SendView> {

    /**
     * Bound to the main looper so results arriving on socket or worker threads can be handed to
     * the view.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Running byte total of everything queued by send. It is only ever added to in this class, so
     * it spans repeated send calls, and it is passed down the send chain as allSize.
     */
    private long mSenFilesSize = 0;
    /**
     * Counts send calls; the send record is saved only when this count is 1.
     */
    private int sendTime;
    /**
     * Serialized byte size of all contacts, set by getContacts. It stays 0 until contacts are
     * loaded, and calculateSize adds it when contacts are included.
     */
    private long mContactSize;
    /**
     * Set by each send that gets past the empty check; the final done subtracts it to get the
     * elapsed time.
     */
    private long mSendStartTime;

    public SendPresenter(SendView view) {
        attachView(view);
    }

    /**
     * Runs the blocking client-side sendFile on a new thread, so the caller returns at once, even
     * when the caller is the previous file's done callback. Nothing is sent if there is no client
     * connection.
     */
    private void clientSendFile(Stack<FileInfo> stacks, FileInfo fileInfo, long allSize) {
        if (ClientThread.mClientThread != null) {
            new Thread(() -> ClientThread.mClientThread.sendFile(fileInfo, new SendProgressCallBack(stacks, allSize))).start();
        }
    }

    /**
     * Pops one item and sends it over the role's connection. The callback made for that item calls
     * back here on done, so items go out one at a time, top of stack first. An empty stack does
     * nothing.
     */
    private void sendFile(Stack<FileInfo> stacks, long allSize) {
        if (stacks.size() > 0) {
            FileInfo fileInfo = stacks.pop();
            if (view.isClient()) {
                clientSendFile(stacks, fileInfo, allSize);
            } else {
                serverSendFile(stacks, fileInfo, allSize);
            }
        }
    }

    /**
     * Server-side counterpart of clientSendFile, using MyServer.serverThread.
     */
    private void serverSendFile(Stack<FileInfo> stacks, FileInfo fileInfo, long allSize) {
        if (MyServer.serverThread != null) {
            new Thread(() -> MyServer.serverThread.sendFile(fileInfo, new SendProgressCallBack(stacks, allSize))).start();
        }
    }

    /**
     * Sums the sizes of one folder's files and hands the list, the formatted total and the code to
     * the view. folder must be an ArrayList because it is cast; an empty folder gives a total of
     * 0.
     */
    public void calculatePerSize(List<FileInfo> folder, int code) {
        long size = 0;
        for (FileInfo file : folder) {
            size += file.getSize();
        }
        String sizeText = FileUtils.formatSize(size);
        view.updatePerSize((ArrayList<FileInfo>) folder, sizeText, code);
    }

    /**
     * Total for the size label: every file in fileInfoMap, plus the contact size from the last
     * getContacts call when isContact is set.
     */
    public void calculateSize(boolean isContact) {
        long sumSize = 0;
        if (isContact) {
            sumSize += mContactSize;
        }
        for (Map.Entry<String, FileInfo> entry : AppContext.getInstance().fileInfoMap.entrySet()) {
            FileInfo file = entry.getValue();
            sumSize += file.getSize();
        }
        String sizeText = FileUtils.formatSize(sumSize);
        view.updateSize(sizeText);
    }

    /**
     * Reads contacts on the calling thread and posts the result to the main looper. The size is
     * the byte length of the string Gson's r returns for the list. An empty list keeps the label
     * "0B" and leaves mContactSize unchanged.
     */
    public void getContacts(Context context) {
        ArrayList<PhoneBook> list = ContactUtils.getAllContacts(context);
        String size = "0B";
        if (list.size() != 0) {
            mContactSize = new Gson().r(list).getBytes().length;
            size = FileUtils.formatSize(mContactSize);
        }
        String finalSize = size;
        mainHandler.post(() -> view.updateContacts(list, finalSize));
    }

    /**
     * 收集待发送的文件和通讯录，发送文件列表后逐个发送
     */
    public void send(Stack<FileInfo> stacks, ArrayList<PhoneBook> selectedContacts, boolean isContact, DivDirInfo[] catalog) {
        // Incremented before the empty check, so a call that returns early still counts.
        sendTime++;
        // Nothing to send: no entries in fileInfoMap and contacts not included.
        if (AppContext.getInstance().fileInfoMap.size() == 0 && !isContact) {
            return;
        }
        mSendStartTime = System.currentTimeMillis();
        List<FileInfo> sendList = new ArrayList<>();
        // Without a catalog, each fileInfoMap entry is pushed and listed in map iteration order.
        // With a catalog, items are grouped by category.
        if (catalog == null) {
            for (Map.Entry<String, FileInfo> entry : AppContext.getInstance().fileInfoMap.entrySet()) {
                FileInfo fileInfo = entry.getValue();
                fileInfo.setProgress(0);
                mSenFilesSize += fileInfo.getSize();
                sendList.add(fileInfo);
                stacks.push(fileInfo);
            }
            // The stack pops the last-pushed item first, so reversing sendList makes the list sent
            // to the peer follow the real sending order.
            Collections.reverse(sendList);
            // Contacts travel as a synthetic FileInfo of type 7. Its extra holds the serialized
            // contacts, its size is that string's byte length, and its name depends on the role.
            // It is pushed last, so it is sent first, and it is inserted at index 0 to keep
            // sendList in step.
            if (selectedContacts != null && isContact) {
                String data = new Gson().r(selectedContacts);
                FileInfo fileInfo = new FileInfo();
                long size = data.getBytes().length;
                fileInfo.setSize(size);
                fileInfo.setSizeDesc(FileUtils.formatSize(size));
                fileInfo.setName(!view.isClient() ? "Contact" : "\u901a\u8baf\u5f55");
                fileInfo.setFileType(7);
                fileInfo.setExtra(data);
                stacks.push(fileInfo);
                sendList.add(0, fileInfo);
                mSenFilesSize += fileInfo.getSize();
            }
        } else {
            // Categories are pushed in this order: apps (catalog[4]), contacts, music (2), video
            // (1), photos (0). Popping therefore sends photos first and apps last. From each
            // category list, only files whose path is a key in fileInfoMap are queued, and a
            // category whose catalog size is 0 is skipped.
            if (catalog[4].size != 0) {
                for (FileInfo fileInfo : AppContext.getInstance().mAppFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        fileInfo.setProgress(0);
                        mSenFilesSize += fileInfo.getSize();
                        sendList.add(fileInfo);
                        stacks.push(fileInfo);
                    }
                }
            }
            if (selectedContacts != null && isContact) {
                String data = new Gson().r(selectedContacts);
                FileInfo fileInfo = new FileInfo();
                long size = data.getBytes().length;
                fileInfo.setSize(size);
                fileInfo.setSizeDesc(FileUtils.formatSize(size));
                fileInfo.setName(!view.isClient() ? "Contact" : "\u901a\u8baf\u5f55");
                fileInfo.setFileType(7);
                fileInfo.setExtra(data);
                stacks.push(fileInfo);
                sendList.add(fileInfo);
                mSenFilesSize += fileInfo.getSize();
                // Catalog slot 3 is rewritten with the serialized byte size and the count of
                // selected contacts before the catalog is sent.
                catalog[3] = new DivDirInfo(size, selectedContacts.size());
            }
            if (catalog[2].size != 0) {
                for (FileInfo fileInfo : AppContext.getInstance().mMusicFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        fileInfo.setProgress(0);
                        mSenFilesSize += fileInfo.getSize();
                        sendList.add(fileInfo);
                        stacks.push(fileInfo);
                    }
                }
            }
            if (catalog[1].size != 0) {
                for (FileInfo fileInfo : AppContext.getInstance().mVideoFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        fileInfo.setProgress(0);
                        mSenFilesSize += fileInfo.getSize();
                        sendList.add(fileInfo);
                        stacks.push(fileInfo);
                    }
                }
            }
            if (catalog[0].size != 0) {
                for (FileInfo fileInfo : AppContext.getInstance().mPhotoFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        fileInfo.setProgress(0);
                        mSenFilesSize += fileInfo.getSize();
                        sendList.add(fileInfo);
                        stacks.push(fileInfo);
                    }
                }
            }
            // Reverses the category-ordered list to match pop order. For example, pushes of apps,
            // then music, then photos give a sendList of photos, music, apps.
            Collections.reverse(sendList);
        }
        // The send record is saved only on the first call, with the formatted running total. It is
        // skipped if the role's connection is null.
        if (sendTime == 1) {
            if (view.isClient()) {
                if (ClientThread.mClientThread != null) {
                    ClientThread.mClientThread.saveSendRecord(FileUtils.formatSize(mSenFilesSize));
                }
            } else {
                if (MyServer.serverThread != null) {
                    MyServer.serverThread.saveSendRecord(FileUtils.formatSize(mSenFilesSize));
                }
            }
        }
        view.setSendList(sendList);
        // Copy for the lambda; this value travels with every callback in the chain.
        long finalAllSize = mSenFilesSize;
        // Sends the file list and catalog, waits 700 ms, then starts the chain. Any exception
        // while sending the list is printed, and no file is sent.
        new Thread(() -> {
            try {
                if (view.isClient()) {
                    ClientThread.mClientThread.sendFileList(sendList, catalog);
                } else {
                    MyServer.serverThread.sendFileList(sendList, catalog);
                }
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendFile(stacks, finalAllSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // Runs as soon as the worker is started, without waiting for the list to go out.
        view.onSendFileReady(mSenFilesSize);
    }

    /**
     * Links one item's transfer back to the chain, holding the shared stack and the total passed
     * on from send.
     */
    public class SendProgressCallBack implements ClientThread.ProgressCallBack {

        private final Stack<FileInfo> stacks;

        /**
         * Shadows the outer field; holds the total fixed when send started the chain.
         */
        private final long mSenFilesSize;

        public SendProgressCallBack(Stack<FileInfo> stacks, long mSenFilesSize) {
            this.stacks = stacks;
            this.mSenFilesSize = mSenFilesSize;
        }

        @Override
        public void done() {
            // If items are left, the next one is sent from the transfer thread; if the stack is
            // empty, finishing runs on the main looper.
            if (stacks.size() > 0) {
                sendFile(stacks, mSenFilesSize);
            } else {
                mainHandler.post(() -> {
                    long time = System.currentTimeMillis() - mSendStartTime;
                    // Elapsed whole seconds are formatted with localized unit strings. For
                    // example, 125 s gives 2 minutes 5 seconds, and 3725 s gives 1 hour 2 minutes,
                    // since seconds are dropped past an hour.
                    long timeUse = time / 1000;
                    String timeUseStr;
                    if (timeUse < 60) {
                        timeUseStr = timeUse + view.getContext().getString(R.string.second);
                    } else if (timeUse < 3600) {
                        timeUseStr = timeUse / 60 + view.getContext().getString(R.string.minute) + timeUse % 60 + view.getContext().getString(R.string.second);
                    } else {
                        timeUseStr = timeUse / 3600 + view.getContext().getString(R.string.hour)
                                + (timeUse % 3600 / 60) + view.getContext().getString(R.string.minute);
                    }
                    // Marks the saved send record completed on the role's connection before the
                    // view is told.
                    if (view.isClient()) {
                        ClientThread.mClientThread.setRecordCompleted();
                    } else {
                        MyServer.serverThread.setRecordCompleted();
                    }
                    view.allSenFinish(timeUseStr);
                });
            }
        }

        @Override
        public void fail() {
            // Runs directly on the calling thread, not through mainHandler. The stack is not
            // advanced, so the remaining items are not sent.
            view.sendFail();
        }

        @Override
        public void progress(long progress) {
            mainHandler.post(() -> view.progress(progress));
        }
    }

    /**
     * 注册服务端连接回调
     */
    public void updateServerCallBack() {
        // Installs a new server connection callback so this screen hears about disconnects and the
        // peer's device name. Connect, create, list, progress and exchange events do nothing here.
        MyServer.updateCallBack(new MyServer.ConnectCallBack() {
            @Override
            public void connected() {
            }

            @Override
            public void created() {
            }

            @Override
            public void updateList(ArrayList<FileInfoMini> list) {
            }

            @Override
            public void disconnect() {
                // Called directly on the callback's thread, not posted through mainHandler.
                view.disconnect();
            }

            @Override
            public void receiveDeviceName(String[] name) {
                mainHandler.post(() -> view.updateReceiveName(name));
            }

            @Override
            public void progress(long allSize, long transmittedSize, String name, int position, long fileSize) {

            }

            @Override
            public void isExchange(DivDirInfo[] isChecks) {

            }
        });
    }

}
