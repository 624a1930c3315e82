/*
 * Serves one accepted socket for a phone-to-phone transfer. The constructor sends this device's
 * model as a JSON line, and run reads the peer's JSON device line and branches into an Android or
 * an iOS receive path. Each receive round reads a category-summary line and a JSON file list,
 * renames entries to avoid clashes, and stores a DeviceRecord and FileDetails rows with LitePal.
 * It then reads each entry's raw bytes in list order from the same input stream, so lines and file
 * bytes must both come through the one byte-level reader. Receive state (list, index, byte totals,
 * open output stream) lives in fields shared by getNextFile, readfile and readIOSfile, which start
 * another list round once everything listed has arrived. The sending side writes a padded header
 * plus a JSON list, then a padded header and raw bytes for each entry whose type is not 7.
 */
package com.mm.switchphone.utils.socket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.model.DeviceInfo;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

import unnamed.ContactInserter;
import unnamed.FileUtils;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mm.switchphone.utils.Misc;
import unnamed.ZipUtils;

public class ServerThread implements Runnable {
    /**
     * Pair of {platform, peer name} for the most recent peer. It is static, so getDeviceName and
     * saveSendRecord see the value set by whichever instance last identified a peer.
     */
    private static String[] mDeviceName;
    private final Socket mSocket;
    private final OutputStream outputStream;
    private final PrintWriter mPrintWriter;
    private final InputStream inputStream;
    private final BufferedReader mBufferedReader;
    /**
     * Wraps fos for the file currently being received on the Android path. getNextFile replaces it
     * for every new file.
     */
    public BufferedOutputStream bufferedOutputStream;
    /**
     * Every entry listed over this connection, appended round after round; mIndex points at the
     * next entry whose bytes are expected.
     */
    public ArrayList<FileInfoMini> mFileInfoMinis;
    /**
     * fileLength is the current file's size, currentTransLength the bytes of it received so far,
     * and lastProgress the overall percent last sent to the callback.
     */
    public long fileLength = 0;
    public long currentTransLength = 0;
    public long lastProgress = 0;
    /**
     * Snapshot of allFilesLength taken as each file starts, used as the divisor for the overall
     * percent.
     */
    public long afl;
    /**
     * App-specific external Downloads directory, resolved once when the class loads; getSavePath
     * appends a category folder to it.
     */
    public static String SAVE_DIR = AppContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    private MyServer.ConnectCallBack mConnectCallBack;
    /**
     * Decides whether reading continues through readfile or readIOSfile after each file and each
     * round.
     */
    private boolean isAndroid = false;
    /**
     * First peer info seen; later rounds are started with this value.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Tokens already used on this connection. They link FileInfo and FileInfoMini entries to their
     * FileDetails rows, so each new token is regenerated until it is not in this set.
     */
    private final Set<String> mRandoms = new HashSet<>();
    private int mIndex = 0;
    private FileOutputStream fos;
    /**
     * Names handed out on this connection, so two entries with the same name in one list get
     * different files even before either exists on disk.
     */
    private final Set<String> names = new HashSet<>();
    /**
     * Ensures saveReceiveRecord writes at most one record per instance.
     */
    private boolean savedRecord = false;
    /**
     * Sum of the sizes of all listed entries across rounds. It is never reset, so the overall
     * percent covers the whole connection.
     */
    private long allFilesLength;
    /**
     * Set by close; sendFile returns at once when it is true.
     */
    private boolean isDisconnect;
    /**
     * Bytes received over every file so far, the numerator of the overall percent.
     */
    private long totalTransferred;
    /**
     * Bytes sent across all sendFile calls, reported to ProgressCallBack as a running total.
     */
    private long transLen;
    /**
     * Per-category byte counters, reset to zero at the start of each list round and reported as
     * typeSize.
     */
    private long mPhotoSize;
    private long mAppSize;
    private long mVideoSize;
    private long mMusicSize;
    /**
     * Category summary from an iOS peer. readIOSfile reads indexes 0, 1, 2 and 4 for picture,
     * video, music and apk sizes.
     */
    private DivDirInfo[] checks;
    /**
     * File currently being written. onFileFinished scans whatever this field holds when it runs.
     */
    private File file;

    /**
     * Both the line reader and the raw file reads draw from one BufferedInputStream, so bytes that
     * follow a line are not lost in a second buffer. The device info is written on a separate
     * thread, so the constructor returns without waiting on the network write.
     */
    public ServerThread(final Socket socket, MyServer.ConnectCallBack connectCallBack) throws IOException {
        mConnectCallBack = connectCallBack;
        mSocket = socket;
        inputStream = new BufferedInputStream(mSocket.getInputStream());
        // 按字节读一行，行后紧跟的文件字节留在inputStream中
        mBufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            @Override
            public String readLine() throws IOException {
                // Bytes are gathered raw and decoded only once the newline arrives, so a multibyte
                // UTF-8 character is never split across reads. For input "abc\r\n" this returns
                // "abc"; a final line without a newline is returned as it stands.
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int b;
                while ((b = inputStream.read()) != -1 && b != '\n') {
                    line.write(b);
                }
                // Null is returned only when the stream ends before any byte of the line; a bare
                // "\n" yields an empty string.
                if (b == -1 && line.size() == 0) {
                    return null;
                }
                String text = line.toString("UTF-8");
                // One trailing carriage return is stripped, so both \n and the \r\n written by
                // writeLine end a line.
                return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            }
        };
        outputStream = mSocket.getOutputStream();
        mPrintWriter = new PrintWriter(outputStream);
        //向连接端发送本机信息
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Built from Build.MODEL and the platform string "android"; the peer receives
                    // it as a single JSON line through sendMessage.
                    DeviceInfo deviceInfo = new DeviceInfo(Build.MODEL, "android", Build.MODEL);
                    String msg = new Gson().toJson(deviceInfo);
                    sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Later progress, list and disconnect calls go to the new callback.
     */
    public void updateCallBack(MyServer.ConnectCallBack connectCallBack) {
        mConnectCallBack = connectCallBack;
    }

    /**
     * isDisconnect is set before anything is closed, so a sendFile call arriving afterwards
     * returns without writing.
     */
    public void close() {
        isDisconnect = true;
        try {
            if (mPrintWriter != null) {
                mPrintWriter.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (mBufferedReader != null) {
                mBufferedReader.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // Only the first line is read here; everything after it is driven by the two handlers.
            // Any exception, such as malformed JSON, disconnects and closes the server.
            String message = mBufferedReader.readLine();
            if (message != null) {
                //iOS端的设备信息可能缺少开头部分，补齐为JSON对象
                if (message.contains("\"ios\"") && (!message.startsWith("{"))) {
                    // For example a line starting "phoneType":"ios" gains a leading brace, while
                    // one starting phoneType" gains a brace and a quote.
                    if (message.startsWith("\"") || message.startsWith(" \"")) {
                        message = "{" + message;
                    } else {
                        message = "{" + "\"" + message;
                    }
                }
                DeviceInfo deviceInfo = new Gson().fromJson(message.trim(), DeviceInfo.class);
                // Any phoneType containing "android" takes the Android path; every other value,
                // "ios" included, takes the iOS path.
                if (deviceInfo.phoneType.contains("android")) {
                    handleAndroidDevice(deviceInfo);
                } else
                    handleIOSDevice(deviceInfo);
            }
        } catch (Exception e) {
            mConnectCallBack.disconnect();
            MyServer.close();
            e.printStackTrace();
        }
    }

    //连接端为Android手机，读列表，开始读文件
    private void handleAndroidDevice(DeviceInfo tDeviceInfo) {
        // The peer name reaches the callback before any list is read. mDeviceInfo is not set here;
        // readReceiveList stores it on its first call.
        String deviceName = tDeviceInfo.phoneName;
        mDeviceName = new String[]{"android", deviceName};
        mConnectCallBack.receiveDeviceName(mDeviceName);
        isAndroid = true;
        readReceiveList(tDeviceInfo);
    }

    //连接端为iOS手机，读分类信息和列表，开始读文件
    private void handleIOSDevice(DeviceInfo deviceInfo) {

        // This method is called again with mDeviceInfo at the end of every round, so only the
        // first call stores a value.
        if (mDeviceInfo == null) {
            mDeviceInfo = deviceInfo;
        }
        String deviceName = deviceInfo.phoneName;
        mDeviceName = new String[]{"ios", deviceName};
        mConnectCallBack.receiveDeviceName(mDeviceName);
        isAndroid = false;
        //ios手机连接进来发送分类信息
        try {
            // Category counters restart for each round, while allFilesLength and totalTransferred
            // keep accumulating.
            mAppSize = mVideoSize = mMusicSize = mPhotoSize = 0;
            StringBuilder msg = new StringBuilder();
            // Consumes the summary line, or several lines if parsing fails; the line read next
            // holds the file list.
            readDivDirInfoIOS();
            String str = mBufferedReader.readLine();
            if (str != null) {
                msg.append(str);
            }
            saveReceiveRecord(deviceInfo, FileUtils.formatBytes(allFilesLength));

            Type type = new TypeToken<ArrayList<FileInfoMini>>() {
            }.getType();
            // The list arrives as one JSON array of FileInfoMini on a single line.
            ArrayList<FileInfoMini> fileInfoMinis = new Gson().fromJson(msg.toString().trim(), type);
            for (FileInfoMini fileInfoMini : fileInfoMinis) {
                // Renaming happens before the list reaches the callback or the database, so both
                // see the names the files are written under.
                fileInfoMini.setName(getNotduplicateName(fileInfoMini));
            }
            if (mFileInfoMinis == null) {
                mFileInfoMinis = fileInfoMinis;
            } else {
                mFileInfoMinis.addAll(fileInfoMinis);
            }
            ArrayList<FileDetails> fileDetailsList = new ArrayList<>();
            mConnectCallBack.updateList(fileInfoMinis);
            // FileDetails rows attach to the newest DeviceRecord row, normally the one
            // saveReceiveRecord just wrote.
            DeviceRecord record = LitePal.findLast(DeviceRecord.class);
            long id = record.getId();
            for (FileInfoMini fileInfoMini : fileInfoMinis) {
                allFilesLength += fileInfoMini.getSize();
                // Type 1 entries get a .apk suffix. getNextFile, readIOSfile and
                // getNotduplicateName apply the same rule, so the stored path matches the file
                // actually written.
                String FileName = fileInfoMini.getName() + (fileInfoMini.getFileType() == 1 ? ".apk" : "");
                FileDetails details = new FileDetails();
                details.setPath(getSavePath(fileInfoMini.getFileType()) + "/" + FileName);
                details.setType(fileInfoMini.getFileType());
                details.setName(fileInfoMini.getName());
                details.setSize(fileInfoMini.getSize());
                // On this path a fresh token always replaces whatever the peer sent, retried until
                // it is unused on this connection.
                String random = Misc.getRandomString();
                while (mRandoms.contains(random)) {
                    random = Misc.getRandomString();
                }
                mRandoms.add(random);
                fileInfoMini.setRandom(random);
                details.setRandom(fileInfoMini.getRandom());
                details.setRecordId(id);
                fileDetailsList.add(details);
            }
            // Record size becomes the running total across all rounds so far, formatted by
            // FileUtils.formatBytes.
            record.setSize(FileUtils.formatBytes(allFilesLength));
            record.save();
            LitePal.saveAll(fileDetailsList);
            // Starts consuming file bytes; the call returns only when reading stops.
            readIOSfile();

        } catch (Exception e) {
            mConnectCallBack.disconnect();
            MyServer.close();
            e.printStackTrace();
        }
    }

    /**
     * Advances mIndex and prepares the next entry. A type 7 entry has no bytes on the wire: its
     * content is imported as contacts, its row is marked complete, progress is reported, and
     * reading continues by re-entering a reader or a new list round, after which null is returned.
     * Any other entry gets a fresh output file with the per-file counters reset, and is returned
     * for the caller to fill. Null also comes back if the file cannot be opened.
     */
    private FileInfoMini getNextFile() {
        FileInfoMini fileInfoMini = mFileInfoMinis.get(mIndex++);
        // Refreshed per file so sizes from later rounds enter the divisor.
        afl = allFilesLength;
        if (fileInfoMini.getFileType() == 7) {
            // The content's byte length counts as transferred. For example, with afl 2000 and 1500
            // already counted, 500 bytes of content give (2000 * 100) / 2000 = 100.
            int length = fileInfoMini.getContent().getBytes().length;
            totalTransferred = totalTransferred + length;
            long progress = (totalTransferred * 100) / afl;
            fileInfoMini.setProgress(100);
            mConnectCallBack.progress(progress, totalTransferred, fileInfoMini.getName(), fileInfoMini.getFileType(), length);
            insertContacts(fileInfoMini.getContent());
            FileDetails details = LitePal.where("random like ?", fileInfoMini.getRandom()).find(FileDetails.class).get(0);
            details.setCompleted(true);
            details.save();
            // At 100 percent the record is marked complete and the next list round is awaited
            // instead of reading another file.
            if (progress >= 100) {
                setRecordCompleted();
                if (isAndroid) {
                    readReceiveList(mDeviceInfo);
                } else
                    handleIOSDevice(mDeviceInfo);
                return null;
            }
            if (isAndroid)
                readfile();
            else
                readIOSfile();
            return null;
        } else {
            // Any file already at the path is removed, and missing category folders are created
            // before opening.
            file = new File(getSavePath(fileInfoMini.getFileType()), fileInfoMini.getName() + (fileInfoMini.getFileType() == 1 ? ".apk" : ""));
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Resetting the per-file counters here is what lets the readers detect the end of this
            // file.
            fileLength = fileInfoMini.getSize();
            currentTransLength = 0;
            lastProgress = 0;
            try {

                fos = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fos);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return fileInfoMini;
    }

    /**
     * Keeps only the last path segment of the name, then appends a counter before the extension
     * until the name is neither handed out on this connection nor present on disk. If splitName
     * yields a and jpg for a.jpg, the candidates are a(1).jpg, a(2).jpg and so on. For type 1 the
     * .apk suffix is added only for the disk check.
     */
    private String getNotduplicateName(FileInfoMini fileInfoMini) {
        String name = fileNameOf(fileInfoMini.getName());
        int nameNumber = 1;
        String newName = name;
        while (names.contains(newName) || (new File(getSavePath(fileInfoMini.getFileType()) + "/" + newName + (fileInfoMini.getFileType() == 1 ? ".apk" : ""))).exists()) {
            // Each candidate is built from the original name with the next number, so a(1).jpg is
            // followed by a(2).jpg, never a(1)(1).jpg.
            String[] nameParts = ZipUtils.splitName(name);
            String numberedName = nameParts[0] + "(" + nameNumber + ")";
            if (!TextUtils.isEmpty(nameParts[1])) {
                // The dot is added back only when splitName found an extension; a name without one
                // becomes, for example, notes(1).
                numberedName = numberedName + ".";
            }
            newName = numberedName + nameParts[1];
            ++nameNumber;
        }
        names.add(newName);
        return newName;
    }

    /**
     * new File(name).getName() keeps only the last segment, so "dir/x.jpg" becomes "x.jpg" and the
     * file lands directly in its category folder. "." and ".." would name a directory; the
     * exception thrown for them reaches the caller's catch, which disconnects.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return base;
    }

    /**
     * Marks the newest DeviceRecord complete on a background thread. Several 100 percent checks
     * can call this in one round; repeated saves write the same flag.
     */
    public void setRecordCompleted() {
        new Thread(() -> {
            DeviceRecord lastRecord = LitePal.findLast(DeviceRecord.class);
            lastRecord.setCompleted(true);
            lastRecord.save();
        }).start();
    }

    //连接端为Android手机，读列表，开始读文件
    private void readReceiveList(DeviceInfo deviceInfo) {
        // The first call stores the peer and writes the receive record. Each call then reads an
        // optional summary line, which may be blank or invalid, and a list line. A null list line
        // means the stream ended, so the connection is torn down.
        if (mDeviceInfo == null) {
            mDeviceInfo = deviceInfo;
            saveReceiveRecord(deviceInfo, FileUtils.formatBytes(allFilesLength));
        }
        try {
            mAppSize = mVideoSize = mMusicSize = mPhotoSize = 0;
            String divDirInfoStr = mBufferedReader.readLine();
            // A summary that fails to parse is only logged, so the list line after it is still
            // read.
            if (divDirInfoStr != null && !TextUtils.isEmpty(divDirInfoStr.trim())) {
                try {
                    Type divDirInfoType = new TypeToken<DivDirInfo[]>() {
                    }.getType();
                    DivDirInfo[] tDivDirInfos = new Gson().fromJson(divDirInfoStr, divDirInfoType);
                    if (tDivDirInfos != null) {
                        mConnectCallBack.isExchange(tDivDirInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String msg = mBufferedReader.readLine();
            if (msg == null) {
                mConnectCallBack.disconnect();
                MyServer.close();
                return;
            }
            Type type = new TypeToken<ArrayList<FileInfoMini>>() {
            }.getType();
            // Unlike the iOS path, this line is parsed without trimming.
            ArrayList<FileInfoMini> fileInfoMinis = new Gson().fromJson(msg, type);
            for (FileInfoMini fileInfoMini : fileInfoMinis) {
                fileInfoMini.setName(getNotduplicateName(fileInfoMini));
            }
            if (mFileInfoMinis == null) {
                mFileInfoMinis = fileInfoMinis;
            } else {
                mFileInfoMinis.addAll(fileInfoMinis);
            }
            ArrayList<FileDetails> fileDetailsList = new ArrayList<>();
            mConnectCallBack.updateList(fileInfoMinis);
            DeviceRecord deviceRecord = LitePal.findLast(DeviceRecord.class);
            long id = deviceRecord.getId();
            for (FileInfoMini fileInfoMini : fileInfoMinis) {
                allFilesLength += fileInfoMini.getSize();
                String FileName = fileInfoMini.getName() + (fileInfoMini.getFileType() == 1 ? ".apk" : "");
                FileDetails details = new FileDetails();
                details.setPath(getSavePath(fileInfoMini.getFileType()) + "/" + FileName);
                details.setType(fileInfoMini.getFileType());
                details.setName(fileInfoMini.getName());
                details.setSize(fileInfoMini.getSize());
                // A token sent by the peer is kept when it is non-empty and unused here; an empty
                // one, as sendFileList writes, or a duplicate is replaced.
                String random = fileInfoMini.getRandom();
                while (TextUtils.isEmpty(random) || mRandoms.contains(random)) {
                    random = Misc.getRandomString();
                }
                mRandoms.add(random);
                fileInfoMini.setRandom(random);
                details.setRandom(fileInfoMini.getRandom());
                details.setRecordId(id);
                fileDetailsList.add(details);
            }
            deviceRecord.setSize(FileUtils.formatBytes(allFilesLength));
            deviceRecord.save();
            LitePal.saveAll(fileDetailsList);
            if (isAndroid)
                readfile();
        } catch (Exception e) {
            mConnectCallBack.disconnect();
            MyServer.close();
            e.printStackTrace();
        }
    }

    /**
     * Android receive loop. Each read is capped by the buffer length at the bytes still owed for
     * the current file, so a read never consumes the next file's bytes. When a file completes, the
     * streams are closed, the entry is marked done, and getNextFile opens the next file. After the
     * last listed byte, the next list round is read.
     */
    private void readfile() {
        FileInfoMini fileInfoMini = getNextFile();
        try {
            // Re-wraps the stream getNextFile opened.
            bufferedOutputStream = new BufferedOutputStream(fos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // A zero-length file gets a zero-length buffer. read then returns 0, and the
            // completion check below finishes the file without consuming any bytes.
            byte[] arr = new byte[(int) Math.min(1024, fileLength)];
            int len = 0;
            long progress = 0;
            while ((len = inputStream.read(arr)) != -1) {
                long percent;
                try {
                    totalTransferred = totalTransferred + len;
                    currentTransLength += len;
                    // Per-file percent; a zero-length file counts as 100.
                    percent = fileLength == 0 ? 100 : (currentTransLength * 100) / fileLength;
                    fileInfoMini.setProgress((int) percent);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                long progressNotify;
                long typeSize = 0;
                boolean isCallBack = false;
                try {
                    if (len > 0) {
                        bufferedOutputStream.write(arr, 0, len);
                        bufferedOutputStream.flush();
                        if (fileInfoMini.getFileType() == 1) {
                            mAppSize = mAppSize + len;
                        } else if (fileInfoMini.getFileType() == 2) {
                            mPhotoSize = mPhotoSize + len;
                        } else if (fileInfoMini.getFileType() == 3) {
                            mMusicSize = mMusicSize + len;
                        } else if (fileInfoMini.getFileType() == 4) {
                            mVideoSize = mVideoSize + len;
                        }
                    }
                    // Overall percent across every listed entry. For example, afl 4000 and
                    // totalTransferred 1000 give 25.
                    progressNotify = afl == 0 ? 100 : (totalTransferred * 100) / afl;
                    if (fileInfoMini.getFileType() == 1) {
                        typeSize = mAppSize;
                    } else if (fileInfoMini.getFileType() == 2) {
                        typeSize = mPhotoSize;
                    } else if (fileInfoMini.getFileType() == 3) {
                        typeSize = mMusicSize;
                    } else if (fileInfoMini.getFileType() == 4) {
                        typeSize = mVideoSize;
                    }
                    //控制进度回调的频率
                    if (Build.VERSION.SDK_INT <= 23) {
                        // On API 23 and below a callback fires when overall progress first hits 1,
                        // or when the overall or file percent has moved more than one point. Newer
                        // devices fire on any overall change, or when the file percent moves more
                        // than five. For example, lastProgress 10 and progressNotify 11 notify
                        // only on newer devices.
                        if ((lastProgress == 0 && progressNotify == 1) || progressNotify - lastProgress > 1 || (percent - progress) > 1) {
                            isCallBack = true;
                        }
                    } else {
                        if (progressNotify != lastProgress || (percent - progress) > 5) {
                            isCallBack = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (isCallBack) {
                    try {
                        // Mid-file callbacks stop once the file is complete, because the
                        // completion branch below reports it.
                        if (currentTransLength < fileLength) {
                            mConnectCallBack.progress(progressNotify, totalTransferred, fileInfoMini.getName(), fileInfoMini.getFileType(), typeSize);
                        }
                        lastProgress = progressNotify;
                        if (progressNotify >= 100) {
                            setRecordCompleted();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress = percent;
                        continue;
                    }
                    progress = percent;
                }

                try {
                    // Reading continues while overall progress is under 100 or listed entries
                    // remain; otherwise the block after this one ends the round.
                    if (progressNotify < 100 || mIndex < mFileInfoMinis.size()) {
                        if (currentTransLength >= fileLength) {
                            // File complete: report it, mark its row and request a media scan on a
                            // background thread, close both streams, then fetch the next entry.
                            mConnectCallBack.progress(progressNotify, totalTransferred, fileInfoMini.getName(), fileInfoMini.getFileType(), typeSize);
                            FileInfoMini doneFile = fileInfoMini;
                            new Thread(() -> {
                                onFileFinished(doneFile);
                            }).start();
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                            fos.flush();
                            fos.close();
                            fileInfoMini = getNextFile();
                            // Null means getNextFile already handled a type 7 entry or a round end
                            // by calling on, or that the file could not be opened.
                            if (fileInfoMini == null) {
                                return;
                            }
                            arr = new byte[(int) Math.min(1024, fileLength)];
                            continue;
                        }
                        if ((fileLength - currentTransLength) < 1024) {
                            // Shrinks the buffer to the exact remainder. For a 2500-byte file the
                            // reads are 1024, 1024 and then a 452-byte buffer.
                            arr = new byte[(int) (fileLength - currentTransLength)];
                        }
                        continue;
                    }
                    // Last listed byte received: finish this file, then wait for the next list
                    // round; the loop ends when that call returns.
                    mConnectCallBack.progress(progressNotify, totalTransferred, fileInfoMini.getName(), fileInfoMini.getFileType(), typeSize);
                    FileInfoMini finishedFile = fileInfoMini;
                    new Thread(() -> {
                        onFileFinished(finishedFile);
                    }).start();
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    fos.flush();
                    fos.close();
                    if (isAndroid) {
                        readReceiveList(mDeviceInfo);
                    } else
                        handleIOSDevice(mDeviceInfo);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reached when the stream ends, when a read throws, or after the next round's call
            // returns.
            mConnectCallBack.disconnect();
            MyServer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the row by token, marks it complete and asks for a media scan of the current file
     * field.
     */
    private void onFileFinished(FileInfoMini fileInfoMini) {
        FileDetails details = LitePal.where("random like ?", fileInfoMini.getRandom()).find(FileDetails.class).get(0);
        details.setCompleted(true);
        details.save();
        refreshAlbum(AppContext.getInstance(), file);
    }

    private static void refreshAlbum(Context context, File file) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index the file
        // so it appears in gallery apps.
        if (file == null) {
            return;
        }
        // 通知图库扫描该文件
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Type 1 maps to Apk, 2 to Picture, 3 to Music, 4 to Video and 5 to Document, and any other
     * type to Other. For example, type 4 gives SAVE_DIR/Video.
     */
    public static String getSavePath(int fileType) {
        String fileName = "Other";
        if (fileType == 2) {
            fileName = "Picture";
        } else if (fileType == 4) {
            fileName = "Video";
        } else if (fileType == 3) {
            fileName = "Music";
        } else if (fileType == 1) {
            fileName = "Apk";
        } else if (fileType == 5) {
            fileName = "Document";
        }
        return SAVE_DIR + File.separator + fileName;
    }

    public static String[] getDeviceName() {
        // Returns two empty strings until a peer has identified itself.
        return mDeviceName == null ? new String[]{"", ""} : mDeviceName;
    }

    /**
     * Type 1 marks a received record. phoneType compares with equals, while run uses contains, so
     * only exactly "android" stores 1 here.
     */
    private void saveReceiveRecord(DeviceInfo deviceInfo, String size) {
        if (savedRecord) {
            return;
        }
        savedRecord = true;
        DeviceRecord record = new DeviceRecord();
        record.setSender(deviceInfo.phoneName);
        record.setDate(System.currentTimeMillis());
        record.setType(1);
        record.setPhoneType(deviceInfo.phoneType.equals("android") ? 1 : 0); //0 iOS;1 android;
        record.setSize(size);
        record.save();
    }

    /**
     * Type 0 marks a sent record. With no peer known, the sender is empty and the phone type
     * defaults to 1.
     */
    public void saveSendRecord(String size) {
        DeviceRecord record = new DeviceRecord();
        record.setSender(mDeviceName == null ? "" : mDeviceName[1]);
        record.setDate(System.currentTimeMillis());
        record.setType(0);
        record.setPhoneType(mDeviceName == null || mDeviceName[0].equals("android") ? 1 : 0); //0 iOS;1 android;
        record.setSize(size);
        record.save();
    }

    private void sendFileInfo(FileInfo fileInfo) {
        try {
            // The header is JSON with filename, cavity holding the size, and type, padded with the
            // letter a. A header already longer than 1024 bytes is sent unpadded at its full
            // length.
            IosHead iosHead = new IosHead();
            iosHead.filename = fileInfo.getName() + (fileInfo.getFileType() == 1 ? ".apk" : "");
            iosHead.type = fileInfo.getFileType();
            iosHead.cavity = fileInfo.getSize();
            StringBuilder head = new StringBuilder(new Gson().toJson(iosHead));
            // 文件头补齐到1024字节
            while (head.toString().getBytes().length < 1024) {
                head.append("a");
            }
            outputStream.write(head.toString().getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams one file after its header in 1024-byte chunks, flushing each chunk and reporting the
     * running byte total. Type 7 sends nothing, because its content already went in the list; its
     * size is still added to transLen. An exception closes mPrintWriter, which also closes the
     * socket's output stream.
     */
    public void sendFile(FileInfo fileInfo, ClientThread.ProgressCallBack callBack) {
        if (isDisconnect) {
            return;
        }
        if (fileInfo.getFileType() != 7) {
            sendFileInfo(fileInfo);
        }
        try {
            long sent = 0;
            if (fileInfo.getFileType() == 7) {
                transLen += fileInfo.getSize();
                long total = transLen;
                if (callBack != null) {
                    callBack.progress(total);
                }
                if (callBack != null) {
                    callBack.done();
                }
                fileInfo.setProgress(100);
                List<FileDetails> detailsList = LitePal.where("random like ?", fileInfo.getRandom()).find(FileDetails.class);
                if (detailsList.size() > 0) {
                    FileDetails details = detailsList.get(0);
                    details.setCompleted(true);
                    details.save();
                }
                return;
            }
            File sendingFile = new File(fileInfo.getFilePath());
            FileInputStream inputFile = new FileInputStream(sendingFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputFile.read(buffer)) != -1) {
                sent += len;
                // Per-file percent; for example 512 bytes sent of 2048 gives 25.
                fileInfo.setProgress((int) (100 * sent / fileInfo.getSize()));
                transLen += len;
                outputStream.write(buffer, 0, len);
                outputStream.flush();
                if (callBack != null) {
                    callBack.progress(transLen);
                }
            }
            // Row lookup goes through the token sendFileList assigned; a missing row is skipped
            // rather than failing.
            List<FileDetails> detailsList = LitePal.where("random like ?", fileInfo.getRandom()).find(FileDetails.class);
            if (detailsList.size() > 0) {
                FileDetails details = detailsList.get(0);
                details.setCompleted(true);
                details.save();
            }
            if (callBack != null) {
                callBack.done();
            }
            inputFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            mPrintWriter.close();
        }
    }

    /**
     * Builds a FileInfoMini for each FileInfo and a FileDetails row linked to the newest
     * DeviceRecord, such as one written by saveSendRecord. Each FileInfo gets a fresh token kept
     * locally, while the list carries an empty token. A padded header holding the JSON byte length
     * and the category summary is written, then the JSON list with no newline, and rows are saved
     * only after writing.
     */
    public void sendFileList(List<FileInfo> list, DivDirInfo[] infos) {
        try {
            ArrayList<FileInfoMini> fileInfoMinis = new ArrayList<>();
            ArrayList<FileDetails> fileDetailsList = new ArrayList<>();
            long id = LitePal.findLast(DeviceRecord.class).getId();
            for (int i = 0; i < list.size(); i++) {
                String random = Misc.getRandomString();
                while (mRandoms.contains(random)) {
                    random = Misc.getRandomString();
                }
                mRandoms.add(random);
                FileInfo fileInfo = list.get(i);
                fileInfo.setRandom(random);
                FileInfoMini fileInfoMini = new FileInfoMini();
                fileInfoMini.setName(fileInfo.getName());
                fileInfoMini.setSize(fileInfo.getSize());
                // Type 7 entries ride in this content field, which is why sendFile sends no bytes
                // for them.
                fileInfoMini.setContent(fileInfo.getExtra());
                fileInfoMini.setFileType(fileInfo.getFileType());
                fileInfoMini.setRandom("");
                fileInfoMinis.add(fileInfoMini);
                FileDetails details = new FileDetails();
                details.setPath(fileInfo.getFilePath());
                details.setType(fileInfoMini.getFileType());
                details.setName(fileInfoMini.getName());
                details.setSize(fileInfoMini.getSize());
                details.setRandom(fileInfo.getRandom());
                details.setRecordId(id);
                fileDetailsList.add(details);
            }
            String json = new Gson().toJson(fileInfoMinis).trim();
            // filelistMB holds the byte length of the JSON, telling a reader how many bytes follow
            // the 1024-byte header.
            StringBuilder head = new StringBuilder(new Gson().toJson(new Size(json.getBytes().length, infos)));
            // 列表头补齐到1024字节
            while (head.toString().getBytes().length < 1024) {
                head.append("a");
            }
            mPrintWriter.write(head.toString());
            mPrintWriter.flush();
            mPrintWriter.write(json);
            mPrintWriter.flush();
            LitePal.saveAll(fileDetailsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String message) {
        // Writes on a new thread and returns immediately.
        new Thread(() -> writeLine(message)).start();
    }

    private void writeLine(String message) {
        // The \r\n terminator matches the line reader, which strips the \r.
        mPrintWriter.write(message + "\r\n");
        mPrintWriter.flush();
    }

    /**
     * JSON shape of the list header. space is never assigned here and stays null, which Gson omits
     * by default.
     */
    public static class Size {
        public Size(long filelistMB, DivDirInfo[] files) {
            this.filelistMB = filelistMB;
            this.files = files;
        }

        public long filelistMB;
        public String space;
        public DivDirInfo[] files;
    }

    /**
     * JSON shape of the per-file header written by sendFileInfo.
     */
    public static class IosHead {
        public String filename;
        public long cavity;
        public int type;
    }

    /**
     * iOS receive loop, parallel to getNextFile plus readfile, but writing straight to fos. A
     * callback also fires when a category's received bytes reach its size in checks. After the
     * first file, getNextFile opens each following file, or readfile takes over when the peer is
     * Android. The connection is closed when the stream ends or anything throws.
     */
    private void readIOSfile() {
        FileInfoMini fileInfoMini = mFileInfoMinis.get(mIndex++);
        afl = allFilesLength;
        if (fileInfoMini.getFileType() == 7) {
            int length = fileInfoMini.getContent().getBytes().length;
            totalTransferred = totalTransferred + length;
            long progress = (totalTransferred * 100) / afl;
            fileInfoMini.setProgress(100);
            mConnectCallBack.progress(progress, totalTransferred, fileInfoMini.getName(), fileInfoMini.getFileType(), length);
            insertContacts(fileInfoMini.getContent());
            FileDetails details = LitePal.where("random like ?", fileInfoMini.getRandom()).find(FileDetails.class).get(0);
            details.setCompleted(true);
            details.save();
            if (progress >= 100) {
                setRecordCompleted();
                if (isAndroid) {
                    readReceiveList(mDeviceInfo);
                } else
                    handleIOSDevice(mDeviceInfo);
                return;
            }
            if (isAndroid)
                readfile();
            else
                readIOSfile();
            return;
        } else {
            file = new File(getSavePath(fileInfoMini.getFileType()), fileInfoMini.getName() + (fileInfoMini.getFileType() == 1 ? ".apk" : ""));
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fileLength = fileInfoMini.getSize();
            currentTransLength = 0;
            lastProgress = 0;
            try {
                fos = new FileOutputStream(file);
            } catch (IOException e) {
                mConnectCallBack.disconnect();
                MyServer.close();
                e.printStackTrace();
                return;
            }
        }
        try {
            int len = 0;
            // Buffer capped at the file size, for example 300 bytes for a 300-byte file.
            int tBufferLen = fileInfoMini.getSize() < 1024 ? (int) fileInfoMini.getSize() : 1024;
            byte[] tBuffer = new byte[tBufferLen];
            long progress = 0;
            while ((len = inputStream.read(tBuffer)) != -1) {
                totalTransferred = totalTransferred + len;
                currentTransLength += len;
                long percent = fileLength == 0 ? 100 : (currentTransLength * 100) / fileLength;
                fileInfoMini.setProgress((int) percent);
                long typeSize = 0;
                try {
                    if (tBuffer.length > 0 || fileLength == 0) {
                        fos.write(tBuffer, 0, len);
                        progress = afl == 0 ? 100 : (totalTransferred * 100) / afl;
                        if (fileInfoMini.getFileType() == 1) {
                            mAppSize = mAppSize + len;
                        } else if (fileInfoMini.getFileType() == 2) {
                            mPhotoSize = mPhotoSize + len;
                        } else if (fileInfoMini.getFileType() == 3) {
                            mMusicSize = mMusicSize + len;
                        } else if (fileInfoMini.getFileType() == 4) {
                            mVideoSize = mVideoSize + len;
                        }
                        //该分类是否已全部接收
                        boolean isFirst = false;
                        if (fileInfoMini.getFileType() == 1) {
                            typeSize = mAppSize;
                            // Apk bytes are compared with checks[4], pictures with [0], music with
                            // [2] and video with [1]. Reaching the summary size forces a callback
                            // even when the overall percent has not changed.
                            isFirst = checks != null && typeSize >= checks[4].size;
                        } else if (fileInfoMini.getFileType() == 2) {
                            typeSize = mPhotoSize;
                            isFirst = checks != null && typeSize >= checks[0].size;
                        } else if (fileInfoMini.getFileType() == 3) {
                            typeSize = mMusicSize;
                            isFirst = checks != null && typeSize >= checks[2].size;
                        } else if (fileInfoMini.getFileType() == 4) {
                            typeSize = mVideoSize;
                            isFirst = checks != null && typeSize >= checks[1].size;
                        }
                        // Fires on every change of the overall percent, not throttled as in
                        // readfile.
                        if (progress != lastProgress || isFirst) {
                            mConnectCallBack.progress(progress, totalTransferred, fileInfoMini.getName(), fileInfoMini.getFileType(), typeSize);
                            lastProgress = progress;
                            if (progress >= 100) {
                                setRecordCompleted();
                            }
                        }
                        if (progress < 100 || mIndex < mFileInfoMinis.size()) {
                            if (currentTransLength >= fileLength) {
                                FileInfoMini savedFile = fileInfoMini;
                                new Thread(() -> {
                                    onFileFinished(savedFile);
                                }).start();
                                fos.flush();
                                fos.close();
                                if (isAndroid) {
                                    readfile();
                                    continue;
                                }
                                // getNextFile opens both streams, but this loop keeps writing to
                                // fos directly.
                                fileInfoMini = getNextFile();
                                if (fileInfoMini == null)
                                    return;
                                tBufferLen = fileInfoMini.getSize() < 1024 ? (int) fileInfoMini.getSize() : 1024;
                                tBuffer = new byte[tBufferLen];
                                continue;
                            }
                            if ((fileLength - currentTransLength) < 1024) {
                                // Shrinks the buffer to the exact bytes still owed, so the next
                                // file's bytes stay in the stream.
                                tBuffer = new byte[(int) (fileLength - currentTransLength)];
                            }
                            continue;
                        }
                        FileInfoMini finishedFile = fileInfoMini;
                        new Thread(() -> {
                            onFileFinished(finishedFile);
                        }).start();
                        fos.flush();
                        fos.close();
                        // All listed bytes have arrived, so the next summary and list round are
                        // read.
                        if (isAndroid) {
                            readReceiveList(mDeviceInfo);
                        } else
                            handleIOSDevice(mDeviceInfo);
                        break;
                    }
                } catch (Exception e) {
                    mConnectCallBack.disconnect();
                    MyServer.close();
                    e.printStackTrace();
                    return;
                }
            }
        } catch (Exception e) {
            mConnectCallBack.disconnect();
            MyServer.close();
            e.printStackTrace();
            return;
        }
        // Reached when the stream ends or after the next round returns.
        mConnectCallBack.disconnect();
        MyServer.close();
    }

    /**
     * Import runs off the receiving thread, so reading continues meanwhile.
     */
    private void insertContacts(String content) {
        new Thread(() -> {
            importContacts(content);
        }).start();
    }

    /**
     * Parses the content as a PhoneBook list, then as an array; if both throw JsonParseException
     * the content is dropped. Insertion runs on a further thread and only logs failures.
     */
    private void importContacts(String vcard) {
        List<PhoneBook> phoneBooks;
        try {
            Type type = new TypeToken<List<PhoneBook>>() {
            }.getType();
            phoneBooks = new Gson().fromJson(vcard, type);
        } catch (JsonParseException e0) {
            try {
                Type type = new TypeToken<PhoneBook[]>() {
                }.getType();
                PhoneBook[] phoneBooks2 = new Gson().fromJson(vcard, type);
                phoneBooks = Arrays.asList(phoneBooks2);
            } catch (JsonParseException e1) {
                e1.printStackTrace();
                return;
            }
        }
        final List<PhoneBook> parsedBooks = phoneBooks;
        new Thread(() -> {
            try {
                ContactInserter.insert(parsedBooks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    //读取iOS端发送的分类信息，解析失败时读取下一行
    private void readDivDirInfoIOS() {
        // A blank line or end of stream leaves checks unchanged: null on the first round, or the
        // previous summary later. Each line that fails to parse is consumed and the next is tried.
        String divDirInfoStr = null;
        try {
            divDirInfoStr = mBufferedReader.readLine();
            if (divDirInfoStr == null || TextUtils.isEmpty(divDirInfoStr.trim())) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            Type divDirInfoType = new TypeToken<DivDirInfo[]>() {
            }.getType();
            checks = new Gson().fromJson(divDirInfoStr, divDirInfoType);
            if (checks != null) {
                mConnectCallBack.isExchange(checks);
            }
        } catch (Exception e) {
            readDivDirInfoIOS();
        }
    }

    /**
     * Reads exactly 1024 header bytes, shrinking the buffer to what remains; for example, a first
     * read of 600 leaves a 424-byte buffer. The header is parsed as a Transmission. Type 4 with
     * item type 5 or 6 leads to contact reading, and type 3 leads to readfile.
     */
    private void readObjectIOS() {
        try {
            byte[] param = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int total = 0;
            int len = 0;
            while (total < 1024) {
                len = inputStream.read(param);
                total += len;
                buffer.write(param, 0, len);
                param = new byte[1024 - total];
            }
            String msg = new String(buffer.toByteArray()).trim();
            Transmission transmission = new Gson().fromJson(msg, Transmission.class);
            if (transmission.transmissionType == 4) {
                int itemType = transmission.itemType;
                if (itemType == 5 || itemType == 6) {
                    readContacts(transmission);
                }
            } else if (transmission.transmissionType == 3) {
                readfile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects fileLength bytes of contact data in memory, reporting the overall percent against
     * the transmission's own total; the locals shadow the fields of the same names. Once the data
     * is complete it is imported and the next header is read. At 100 percent the connection is
     * closed.
     */
    private void readContacts(Transmission transmission) {
        long allFilesLength = transmission.allFilesLength;
        long fileLength = transmission.fileLength;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        long progress = 0;
        long received = 0;
        while (true) {
            int len;
            try {
                len = inputStream.read(buf);
                if (len == -1) {
                    return;
                }
                totalTransferred = totalTransferred + len;
                received += len;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                if (buf.length > 0) {
                    buffer.write(buf, 0, len);
                    // For example, 500 of 2000 total bytes gives 25; a callback fires only when
                    // this value changes.
                    long percent = totalTransferred * 100 / allFilesLength;
                    if (percent != progress) {
                        mConnectCallBack.progress(percent, totalTransferred, "", -1, 0);
                        progress = percent;
                    }
                    if (received >= fileLength) {
                        // Decoded with the platform default charset before import.
                        insertContacts(buffer.toString());
                        buffer.flush();
                        buffer.close();
                    }
                    if (percent >= 100) {
                        close();
                        return;
                    }
                    if (received >= fileLength) {
                        readObjectIOS();
                        continue;
                    }
                    if ((fileLength - received) < 1024) {
                        // For example, a 1500-byte payload is read as 1024 bytes and then 476, so
                        // the following header stays in the stream.
                        buf = new byte[(int) (fileLength - received)];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
