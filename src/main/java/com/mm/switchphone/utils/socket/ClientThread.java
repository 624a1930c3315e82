/*
 * Runs the sending side of a phone-to-phone transfer over TCP port 8003 on a given host. A static
 * connect call stores the host and optional network, builds the shared instance and starts it. Run
 * then connects, swaps one JSON device-info line each way, starts a watcher thread that reports a
 * disconnect when the stream ends, and parks the thread in a Looper. Afterwards sendFileList
 * writes two text lines and stores a FileDetails row per file under a random key, and sendFile
 * streams each file's bytes on the same socket and marks its row complete.
 */
package com.mm.switchphone.utils.socket;

import android.net.Network;
import android.os.Build;
import android.os.Looper;

import com.google.gson.Gson;
import com.mm.switchphone.model.DeviceInfo;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

import com.google.gson.JsonSyntaxException;
import com.mm.switchphone.utils.Misc;

public class ClientThread extends Thread {

    /**
     * Static so the static connect methods can set it before run reads it on the new thread.
     */
    private static String mHost;
    /**
     * Each connect call replaces this with a newly started instance.
     */
    public static ClientThread mClientThread;
    /**
     * The single-argument connect clears it so a network from an earlier call is not reused; when
     * set, the socket is bound to it before connecting.
     */
    private static Network mNetwork;
    private Socket mSocket;
    private BufferedReader mBufferedReader;
    /**
     * Static writer shared by the text lines in run and sendFileList; sendFile writes file bytes
     * on outputStream directly, under this writer.
     */
    private static PrintWriter mPrintWriter;
    // 客户端传输文件的总长度
    private long transLen;
    /**
     * File contents go here with no length prefix or delimiter, so the sizes in the list line from
     * sendFileList are the only boundaries between files on the stream.
     */
    private OutputStream outputStream;

    /**
     * Keys already handed out by this instance; sendFileList draws again on a collision, so keys
     * stay unique across all its calls.
     */
    private final Set<String> mRandoms = new HashSet<>();

    // 是否断开了连接
    private boolean isDisconnect;

    /**
     * The callback goes into a static field, so it serves whichever instance is running, and later
     * updateCallBack calls replace it for all of them.
     */
    private ClientThread(ConnnectCallBack callBack) {
        this.mConnnectCallBackCallBack = callBack;
    }

    // 后台线程进度
    private void notifyProgress(ProgressCallBack progressCallBack) {
        // Reads the instance total when it runs, so a notification started on its own thread may
        // report more bytes than had been sent when it was scheduled.
        progressCallBack.progress(transLen);
    }

    /**
     * The connection is made later in run on the new thread; its result arrives through success or
     * fail, not from this call.
     */
    public static void connect(ConnnectCallBack callBack, String host) {
        mHost = host;
        mNetwork = null;
        mClientThread = new ClientThread(callBack);
        mClientThread.start();
    }

    /**
     * Same as the other overload, but the socket is bound to the given network before connecting.
     */
    public static void connect(ConnnectCallBack callBack, String host, Network network) {
        mHost = host;
        mNetwork = network;
        mClientThread = new ClientThread(callBack);
        mClientThread.start();
    }

    /**
     * Holds {phoneType, phoneName} from the peer's device-info line, or null until run has parsed
     * one.
     */
    public static String[] getDeviceName() {
        return deviceName;
    }

    private static ConnnectCallBack mConnnectCallBackCallBack;
    private static String[] deviceName;

    /**
     * Later events, including those from a watcher thread already running, go to the new callback.
     */
    public static void updateCallBack(ConnnectCallBack callBack) {
        mConnnectCallBackCallBack = null;
        mConnnectCallBackCallBack = callBack;
    }

    public interface ConnnectCallBack {
        // 和对方设备的socket建立连接
        void success();

        // 连接失败
        void fail();

        // 和对方设备的socket断开
        void disconnect();

        // 获取到对方设备的型号和名称
        void onDeveiceNameGot(String[] deviceName);
    }

    /**
     * isDisconnect is set first so a sendFile loop stops at its next chunk; if closing the reader
     * throws, the stream and socket closes after it are skipped.
     */
    public void close() {
        isDisconnect = true;

        try {
            if (mPrintWriter != null)
                mPrintWriter.close();
            if (mBufferedReader != null)
                mBufferedReader.close();
            if (outputStream != null)
                outputStream.close();
            if (mSocket != null)
                mSocket.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();

        try {
            // 连接socket发送端口号 8003
            mSocket = new Socket();
            // 如果指定了网络，把socket绑定到该网络
            if (mNetwork != null) {
                mNetwork.bindSocket(mSocket);
            }
            // If the peer does not accept within 5000 ms the timeout is an IOException, which
            // reaches fail() below.
            mSocket.connect(new InetSocketAddress(mHost, 8003), 5000);

            try {
                // 获取 socket 输出流
                outputStream = mSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Turns off Nagle's algorithm so the short JSON lines and 1024-byte chunks go out
            // without waiting to be coalesced.
            mSocket.setTcpNoDelay(true);

            mPrintWriter = new PrintWriter(outputStream);
            mBufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));

            // 首次固定发送型号、系统类型和设备名称
            mPrintWriter.write(new Gson().toJson(new DeviceInfo(Build.MODEL, "android", Build.MODEL)) + "\r\n");
            // The writer buffers, so without this flush the peer would never get the device line
            // while this side blocks waiting for its reply.
            mPrintWriter.flush();

            //接受字符串,读取流是阻塞的，所以必须在子线程

            //阻塞方法

            String msg;

            // Blocks for the peer's single reply line; if the stream ends first, no name is stored
            // and no watcher starts, yet success is still reported below.
            if ((msg = mBufferedReader.readLine()) != null) {
                msg = msg.trim();
                try {
                    // Malformed JSON is logged and skipped, leaving deviceName as it was.
                    DeviceInfo deviceInfo = new Gson().fromJson(msg, DeviceInfo.class);
                    mConnnectCallBackCallBack.onDeveiceNameGot(new String[]{deviceInfo.phoneType, deviceInfo.phoneName});
                    deviceName = new String[]{deviceInfo.phoneType, deviceInfo.phoneName};
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }

                // 客户端监听 socket 连接断开
                CheckSocketThread checkSocketThread = new CheckSocketThread();
                // Started only after the reply line is consumed, so the watcher's read waits for
                // whatever the peer sends next.
                checkSocketThread.start();
            }

            if (mConnnectCallBackCallBack != null) {
                mConnnectCallBackCallBack.success();
            }

            // Looper.loop blocks here, so run does not return and the streams opened above remain
            // open for sendFile and sendFileList.
            Looper.prepare();

            Looper.loop();

        } catch (IOException e) {
            if (mConnnectCallBackCallBack != null) {
                mConnnectCallBackCallBack.fail();
            }
            e.printStackTrace();
            // Socket.close also closes its streams, which covers outputStream on this path.
            try {
                //关闭流和链接
                if (mPrintWriter != null)
                    mPrintWriter.close();
                if (mBufferedReader != null)
                    mBufferedReader.close();
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Non-static so it can call the enclosing instance's close.
     */
    public class CheckSocketThread extends Thread {
        @Override
        public void run() {
            try {
                // Makes one read only: end of stream or an IOException counts as a disconnect,
                // while a received line ends the thread without any notice.
                if(mBufferedReader.readLine()==null){
                    // 客户端记录socket断开和取消，通知UI显示
                    if (mConnnectCallBackCallBack != null) {
                        mConnnectCallBackCallBack.disconnect();
                        close();
                    }
                }
            } catch (IOException e) {
                // 客户端记录socket断开和取消，通知UI显示
                if (mConnnectCallBackCallBack != null) {
                    mConnnectCallBackCallBack.disconnect();
                    close();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Peer name and type are set only when deviceName has both entries; a peer that reported
     * "android" is stored as 1, any other value as 0.
     */
    public void saveSendRecord(String totalSize) {
        // 在当前发送记录中保存接收设备的名称和系统类型
        DeviceRecord record = new DeviceRecord();
        if (deviceName != null && deviceName.length > 1) {
            record.setSender(deviceName[1]);
            record.setPhoneType(deviceName[0].equals("android") ? 1 : 0);
        }
        record.setDate(System.currentTimeMillis());
        record.setType(0);
        record.setSize(totalSize);
        record.save();

    }

    /**
     * Streams one file in 1024-byte chunks, writing and flushing each before the next, and updates
     * both the file's percentage and the running total across files; nothing is sent once
     * isDisconnect is set.
     */
    public void sendFile(FileInfo fileInfo, ProgressCallBack callBack) {
        // 如果socket 已经断开，直接返回
        if (isDisconnect)
            return;
        FileInputStream inputStream = null;
        // Type 7 is a folder: no bytes are written; its size is added to the total and it is
        // reported done at once.
        if (fileInfo.getFileType() == 7) {
            // 文件夹
            fileInfo.setProgress(100);
            transLen += fileInfo.getSize();
            // 更新传输界面
            if (callBack != null) {
                callBack.progress(transLen);
            }
            // 更新传输界面
            if (callBack != null) {
                callBack.done();
            }

            // The database update runs on its own thread so the caller is not blocked; the random
            // key comes from sendFileList, so a row exists only if that call ran first.
            new Thread(() -> {
                List<FileDetails> fileDetails = LitePal.where("random like ?", fileInfo.getRandom()).find(FileDetails.class);
                if (fileDetails.size() > 0) {
                    FileDetails fileDetail = fileDetails.get(0);
                    fileDetail.setCompleted(true);
                    fileDetail.save();
                }
            }).start();

            return;
        }

        File file = new File(fileInfo.getFilePath());
        try {
            inputStream = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            // 记录文件传输的长度
            long transLen = 0;
            // 当前百分比
            long progress = 0;
            // 记录 通知 UI 更新的百分比，避免过度渲染
            long lastProgress = 0;
            // 文件读取的长度
            int fileLen;

            while ((fileLen = inputStream.read(bytes)) != -1) {

                // Checked per chunk, so a close from the watcher stops the transfer within one
                // chunk.
                if (isDisconnect) {
                    inputStream.close();
                    mPrintWriter.close();
                    return;
                }

                transLen += fileLen;
                // Whole-percent progress, e.g. 300 of 1000 bytes sent gives 30.
                progress = ((transLen * 100) / fileInfo.getSize());
                fileInfo.setProgress((int) progress);

                // The field is the total across all files, kept apart from the local count that
                // shadows it.
                this.transLen += fileLen;
                // 写入socket 输出流
                if (outputStream != null) {
                    outputStream.write(bytes, 0, fileLen);
                    outputStream.flush();
                }
                // 如果和上一条通知不一样，通知UI更新
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // 更新传输界面
                    if (callBack != null) {
                        // Progress only rises, so a file triggers at most 100 notifications; a 10
                        // MB file takes about 10,240 reads but starts no more than 100 threads.
                        new Thread(() -> notifyProgress(callBack)).start();

                    }
                }
            }

            // Started before done is called but run on its own thread, so the row may not be
            // marked yet when done fires.
            new Thread(() -> {
                List<FileDetails> fileDetails = LitePal.where("random like ?", fileInfo.getRandom()).find(FileDetails.class);
                if (fileDetails.size() > 0) {
                    FileDetails fileDetail = fileDetails.get(0);
                    fileDetail.setCompleted(true);
                    fileDetail.save();
                }
            }).start();

            // 文件发送完毕 通知 UI
            if (callBack != null) {
                callBack.done();
            }
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            mPrintWriter.close();
        }
    }

    // 发送文件列表
    public void sendFileList(List<FileInfo> fileInfoList, DivDirInfo[] divDirInfos) {
        // Gives each file a new random key, builds a FileInfoMini to send and a FileDetails row
        // tied to the newest DeviceRecord, then writes two lines: the DivDirInfo array as JSON, or
        // a single space when it is null, followed by the mini list.
        try {
            ArrayList<FileInfoMini> fileInfoMinis = new ArrayList<>();
            ArrayList<FileDetails> fileDetails = new ArrayList<>();
            // 获取当前交换数据记录的ID
            long id = LitePal.findLast(DeviceRecord.class).getId();
            String random;
            // 遍历文件列表，并且同步生成一个 文件详情列表
            for (int i = 0; i < fileInfoList.size(); i++) {
                random = Misc.getRandomString();
                // 校验 随机数的唯一性
                while (mRandoms.contains(random)) {
                    random = Misc.getRandomString();
                }

                mRandoms.add(random);

                FileInfo info = fileInfoList.get(i);
                // The key is stored on the caller's FileInfo, which is how sendFile later finds
                // the matching FileDetails row.
                info.setRandom(random);
                // 构造 FileInfoMini
                FileInfoMini fileInfoMini = new FileInfoMini();
                fileInfoMini.setName(info.getName());
                fileInfoMini.setSize(info.getSize());
                fileInfoMini.setContent(info.getExtra());
                fileInfoMini.setFileType(info.getFileType());
                fileInfoMini.setRandom(info.getRandom());
                fileInfoMinis.add(fileInfoMini);

                FileDetails fileDetail = new FileDetails();
                fileDetail.setPath(info.getFilePath());
                fileDetail.setType(fileInfoMini.getFileType());
                fileDetail.setName(fileInfoMini.getName());
                fileDetail.setSize(fileInfoMini.getSize());
                fileDetail.setRandom(info.getRandom());
                // Every row of this call points at the record that was newest when the list was
                // built.
                fileDetail.setRecordId(id);
                // 添加到文件详情列表
                fileDetails.add(fileDetail);
            }

            // 第一次写入数据，表示是否需要交换数据
            mPrintWriter.write((divDirInfos != null ? new Gson().toJson(divDirInfos) : " ") + "\r\n");
            mPrintWriter.flush();

            // 第二次写入 文件mini列表
            mPrintWriter.write(new Gson().toJson(fileInfoMinis) + "\r\n");
            // PrintWriter does not throw on write errors, so the rows below are saved even if the
            // peer did not receive these lines.
            mPrintWriter.flush();

            // 文件详情列表保存到本地数据库
            LitePal.saveAll(fileDetails);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks whichever DeviceRecord was saved last, the same one sendFileList tied its rows to
     * unless another record was saved in between.
     */
    public void setRecordCompleted() {
        // 修改当前记录是否完成状态为 true
        DeviceRecord lastRecord = LitePal.findLast(DeviceRecord.class);
        lastRecord.setCompleted(true);
        lastRecord.save();
    }



    // 文件传输进度回调
    public interface ProgressCallBack {
        // 错误回调
        void fail();

        // 更新UI传输进度
        void progress(long progress);

        // 文件传输完成，一个文件一个文件的传输
        void done();
    }
}
