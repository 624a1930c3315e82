/*
 * Prepares and runs a transfer of selected files and contacts over whichever socket role the view
 * reports: ClientThread.mClientThread in client mode, or MyServer.serverThread otherwise.
 * startTransfer gathers the selected FileInfo entries from AppContext into a display list and a
 * Stack, and adds the contacts as a FileInfo carrying JSON when asked. A worker thread then sends
 * the file list, waits 700 ms and starts sending. Files go out one at a time: sendNextFile pops
 * one entry and sends it on a new thread, and the TransferCallback for that send pops the next.
 * When the stack is empty, the finish record is posted to the main thread.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class TransferPresenter extends BasePresenterImpl<TransferView> {
    /**
     * Main-looper handler. Contact, progress, finish and device-name updates from worker threads
     * are posted through it before they reach the view.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    //待发送数据总大小
    public long sentBytes = 0;

    //记录用时
    public long startTime;
    //记录传输次数
    public int transferCount;
    //联系人数据大小
    public long contactsBytes;

    public TransferPresenter(TransferView view) {
        // Binds the view at construction, so every method below relies on view being set.
        attachView(view);
    }

    private void showContacts(ArrayList list, String sizeDesc) {
        view.onContactsLoaded(list, sizeDesc);
    }

    //显示发送确认
    public void showSendConfirm(List<FileInfo> selectedList, int sendCount) {
        //获取被选中要发送的文件大小
        long totalSize = 0;
        // Sums only the list that is passed in, not the global selection. For example, three 1 MB
        // files give formatBytes 3145728.
        for (FileInfo info : selectedList) {
            totalSize += info.getSize();
        }
        String sizeDesc = FileUtils.formatBytes(totalSize);
        // The cast requires selectedList to actually be an ArrayList.
        view.onFileListLoaded((ArrayList) selectedList, sizeDesc, sendCount);
    }

    /**
     * 检查是否备份联系人
     */
    public void updateTotalSize(boolean checked) {
        //获取本次发送文件总数据量
        long totalSize = 0;
        if (checked) {
            // contactsBytes stays 0 until prepareContactsBackup finds at least one contact.
            totalSize += contactsBytes;
        }
        // Adds every entry in the shared selection map, whichever directory it came from.
        Map<String, FileInfo> dataMap = AppContext.getInstance().fileInfoMap;
        Iterator<Map.Entry<String, FileInfo>> entries = dataMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, FileInfo> entry = entries.next();
            totalSize += entry.getValue().getSize();
        }
        view.onTotalSizeText(FileUtils.formatBytes(totalSize));
    }

    private void sendFileAsClient(FileInfo fileInfo, Stack statck, long startSentSize) {
        // The callback carries the same stack, so the next file is started only after this one
        // reports done.
        ClientThread.mClientThread.sendFile(fileInfo, new TransferCallback(statck, startSentSize));
    }

    private void sendFileAsServer(FileInfo fileInfo, Stack statck, long startSentSize) {
        MyServer.serverThread.sendFile(fileInfo, new TransferCallback(statck, startSentSize));
    }

    /**
     * 发送文件列表, 延迟之后发送实际文件
     */
    private void sendListThenNext(List selectedList, DivDirInfo[] dirInfos, Stack statck, long startSentSize) {
        try {
            // Runs on the worker thread that startTransfer creates. The peer gets the list and
            // dirInfos first, then the first file follows after a 700 ms sleep.
            if (view.isClientMode()) {
                ClientThread.mClientThread.sendFileList(selectedList, dirInfos);
            } else {
                MyServer.serverThread.sendFileList(selectedList, dirInfos);
            }
            try {
                Thread.sleep(700);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendNextFile(statck, startSentSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendNextFile(Stack<FileInfo> statck, long startSentSize) {
        // The body always breaks after a single pop, so each call starts at most one file, and the
        // rest wait for TransferCallback.done.
        while (statck.size() > 0) {
            //取出栈顶文件并从栈中删除
            FileInfo fileInfo = statck.pop();
            //判断自己是客户端还是服务端
            if (view.isClientMode()) {
                startClientSend(statck, fileInfo, startSentSize);
            } else {
                startServerSend(statck, fileInfo, startSentSize);
            }
            break;
        }
    }

    public final void startServerSend(final Stack<FileInfo> statck, final FileInfo fileInfo, long startSentSize) {
        // With no server thread, the popped file is not sent and no callback fires, so no further
        // entries of this stack are sent.
        if (MyServer.serverThread != null) {
            new Thread(() -> sendFileAsServer(fileInfo, statck, startSentSize)).start();
        }
    }

    public final void startClientSend(final Stack<FileInfo> statck, final FileInfo fileInfo, final long startSentSize) {
        if (ClientThread.mClientThread != null) {
            new Thread(() -> sendFileAsClient(fileInfo, statck, startSentSize)).start();
        }
    }

    /**
     * 备份联系人
     */
    public void prepareContactsBackup(Context context) {
        // contactsBytes is the byte length of the Gson JSON in the default charset. An empty list
        // leaves contactsBytes unchanged and shows "0B".
        ArrayList list = ContactInserter.listContacts(context);

        String contactsSize;
        if (list.size() == 0) {
            contactsSize = "0B";
        } else {
            contactsBytes = new Gson().toJson(list).getBytes().length;
            contactsSize = FileUtils.formatBytes(contactsBytes);
        }

        // The view update is posted to the main looper so this method can run on any thread.
        uiHandler.post(() -> showContacts(list, contactsSize));
    }

    public void startTransfer(Stack<FileInfo> statck, ArrayList<PhoneBook> allContactsList, boolean isSendContact, DivDirInfo[] dirInfos) {
        // The counter is incremented before the early return, so saveSendRecord below runs only if
        // the very first call gets past that check.
        transferCount++;
        //如果没有选择任何数据,且未选中发送联系人
        if (AppContext.getInstance().fileInfoMap.size() == 0 && !isSendContact) {
            return;
        }
        // finishRecord measures the elapsed time from this value.
        startTime = System.currentTimeMillis();

        List transferList = new ArrayList<>();

        // Without dirInfos, files come from iterating fileInfoMap. Each one is pushed, so the last
        // entry is popped and sent first, and reversing transferList shows them in that same
        // order. This method only adds to sentBytes and never resets it.
        if (dirInfos == null) {
            Map<String, FileInfo> dataMap = AppContext.getInstance().fileInfoMap;
            Iterator<Map.Entry<String, FileInfo>> entries = dataMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, FileInfo> entry = entries.next();
                FileInfo fileInfo = entry.getValue();
                //新增进度相关的字段
                fileInfo.setProgress(0);
                //统计总共发送文件的大小
                sentBytes += fileInfo.getSize();
                transferList.add(fileInfo);
                statck.push(fileInfo);
            }
            Collections.reverse(transferList);

            // Contacts travel as a FileInfo of type 7 whose extra holds the JSON, and its size is
            // the default-charset byte length of that JSON. It is pushed last, so it is sent
            // first, matching its place at index 0 of the list.
            if (allContactsList != null && isSendContact) {
                String jsonContacts = new Gson().toJson(allContactsList);
                FileInfo contacts = new FileInfo();
                long contactsSize = jsonContacts.getBytes().length;
                contacts.setSize(contactsSize);
                contacts.setSizeDesc(FileUtils.formatBytes(contactsSize));
                contacts.setName(view.isClientMode() ? "通讯录" : "Contact");
                contacts.setFileType(7);
                contacts.setExtra(jsonContacts);
                statck.push(contacts);
                transferList.add(0, contacts);
                //统计总共发送文件的大小
                sentBytes += contacts.getSize();
            }
        } else {
            // With dirInfos, indices 4, 2, 1 and 0 each select one AppContext list, filtered to
            // entries whose path is a key of fileInfoMap, and a size of 0 skips that list. Index 3
            // is the contacts slot. dirInfos needs at least five entries, with non-null entries at
            // 0, 1, 2 and 4.
            if (dirInfos[4].size != 0) {
                //遍历初始文件列表，把选中的文件加入传输集合
                for (FileInfo fileInfo : AppContext.getInstance().fileList) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        //新增进度相关的字段
                        fileInfo.setProgress(0);
                        //统计总共发送文件的大小
                        sentBytes += fileInfo.getSize();
                        transferList.add(fileInfo);
                        statck.push(fileInfo);
                    }
                }
            }

            //联系人
            if (allContactsList != null && isSendContact) {
                String jsonContacts = new Gson().toJson(allContactsList);
                FileInfo contacts = new FileInfo();
                long contactsSize = jsonContacts.getBytes().length;
                contacts.setSize(contactsSize);
                contacts.setSizeDesc(FileUtils.formatBytes(contactsSize));
                contacts.setName(view.isClientMode() ? "通讯录" : "Contact");
                contacts.setFileType(7);
                contacts.setExtra(jsonContacts);
                statck.push(contacts);
                transferList.add(contacts);
                //统计总共发送文件的大小
                sentBytes += contacts.getSize();

                // Replaces slot 3 with the byte size and count of the contacts before dirInfos
                // goes to sendFileList.
                dirInfos[3] = new DivDirInfo(contactsSize, allContactsList.size());
            }

            if (dirInfos[2].size != 0) {
                //遍历初始文件列表，把选中的文件加入传输集合
                for (FileInfo fileInfo : AppContext.getInstance().receivedFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        //新增进度相关的字段
                        fileInfo.setProgress(0);
                        //统计总共发送文件的大小
                        sentBytes += fileInfo.getSize();
                        transferList.add(fileInfo);
                        statck.push(fileInfo);
                    }
                }
            }

            if (dirInfos[1].size != 0) {
                //遍历初始文件列表，把选中的文件加入传输集合
                for (FileInfo fileInfo : AppContext.getInstance().transferFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        //新增进度相关的字段
                        fileInfo.setProgress(0);
                        //统计总共发送文件的大小
                        sentBytes += fileInfo.getSize();
                        transferList.add(fileInfo);
                        statck.push(fileInfo);
                    }
                }
            }

            if (dirInfos[0].size != 0) {
                //遍历初始文件列表，把选中的文件加入传输集合
                for (FileInfo fileInfo : AppContext.getInstance().selectedFiles) {
                    if (AppContext.getInstance().fileInfoMap.containsKey(fileInfo.getFilePath())) {
                        //新增进度相关的字段
                        fileInfo.setProgress(0);
                        //统计总共发送文件的大小
                        sentBytes += fileInfo.getSize();
                        transferList.add(fileInfo);
                        statck.push(fileInfo);
                    }
                }
            }
            //倒序排列
            Collections.reverse(transferList);
        }
        // Records the formatted total only on the first call, through whichever role is active.
        if (transferCount == 1) {
            if (view.isClientMode()) {
                if (ClientThread.mClientThread != null)
                    ClientThread.mClientThread.saveSendRecord(FileUtils.formatBytes(sentBytes));
            } else {
                if (MyServer.serverThread != null)
                    MyServer.serverThread.saveSendRecord(FileUtils.formatBytes(sentBytes));
            }
        }
        //显示要发送的数据列表
        view.onFilesAdded(transferList);
        //另起线程发送
        long startSentSize = sentBytes;
        // Sending the list and the first file happen on a new thread, while the UI gets the total
        // straight away.
        new Thread(() -> sendListThenNext(transferList, dirInfos, statck, startSentSize)).start();
        view.onTotalSizeReady(sentBytes);
    }

    public void registerCallback() {
        // Replaces the server's callback. Only disconnect and receiveDeviceName do anything, and
        // only device names are posted to the main looper; disconnect calls the view on whatever
        // thread invokes it.
        MyServer.updateCallBack(new MyServer.ConnectCallBack() {
            private void showDeviceNames(String[] phoneInfo) {
                view.onDeviceInfo(phoneInfo);
            }

            @Override
            public void created() {

            }

            @Override
            public void connected() {

            }

            @Override
            public void disconnect() {
                view.disconnect();
            }

            @Override
            public void receiveDeviceName(String[] phoneInfo) {
                uiHandler.post(() -> showDeviceNames(phoneInfo));
            }

            @Override
            public void updateList(ArrayList<FileInfoMini> mFileList) {

            }

            @Override
            public void isExchange(DivDirInfo[] divisionDirInfos) {

            }

            @Override
            public void progress(long frameProgress, long totalSize, String frameName,
                                 int frameSumCount, long frameSize) {

            }
        });
    }

    /**
     * One instance per sent file, all sharing the same stack. done chains to the next pop on the
     * sending thread, and only the final completion is posted to the main looper.
     */
    public class TransferCallback implements ClientThread.ProgressCallBack {
        public final Stack<FileInfo> pendingFiles;
        public final long startSentSize;

        public TransferCallback(Stack<FileInfo> pendingFiles, long startSentSize) {
            this.pendingFiles = pendingFiles;
            this.startSentSize = startSentSize;
        }

        private void finishRecord() {
            // Whole seconds since startTime. Under 60 shows seconds; under 3600 shows minutes and
            // seconds, so 125 gives 2 and 5. Anything longer shows hours and minutes, so 3725
            // gives 1 and 2, and the seconds are dropped.
            long transferTime = (System.currentTimeMillis() - startTime) / 1000;//单位:秒
            String timeDesc = "";
            if (transferTime < 60) {
                timeDesc = transferTime + view.getContext().getString(R.string.miao);
            } else if (transferTime < 3600) {//介于 0~1小时之间
                timeDesc = transferTime / 60 + view.getContext().getString(R.string.fen) + transferTime % 60 + view.getContext().getString(R.string.miao);
            } else {//大于 1小时
                timeDesc = transferTime / 3600 + view.getContext().getString(R.string.shi) + transferTime % 3600 / 60 + view.getContext().getString(R.string.fen);
            }
            // Marks the send record complete on whichever role the view reports.
            if (view.isClientMode()) {
                ClientThread.mClientThread.setRecordCompleted();
            } else {
                MyServer.serverThread.setRecordCompleted();
            }
            view.onTransferFinished(timeDesc);
        }

        private void reportProgress(long progress) {
            view.progress(progress);
        }

        @Override
        public void done() {
            //判断栈中是否有未发送文件
            if (pendingFiles.size() > 0) {
                sendNextFile(pendingFiles, startSentSize);
            } else {
                uiHandler.post(this::finishRecord);
            }
        }

        @Override
        public void fail() {
            // Failure only hides the progress UI; entries still on the stack are not sent.
            view.hideProgress();
        }

        @Override
        public void progress(long progress) {
            // Progress is reported from the sending thread, so each value is posted to the main
            // looper.
            uiHandler.post(() -> reportProgress(progress));
        }
    }
}
