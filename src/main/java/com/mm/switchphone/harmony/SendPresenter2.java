/*
 * Drives a send session for SendView2: it totals sizes for display, reads contacts, builds the
 * send list and pushes files through the active socket side. send copies each selected file into
 * app storage, queues the copies on a stack and informs the view. Then, on a background thread, it
 * sends the file list, waits 700 ms and calls sendFile. Each file goes out on its own thread, and
 * SendProgressCallBack.done pops the next one, so files travel one at a time in pop order.
 * view.isClient() picks ClientThread.mClientThread or MyServer.serverThread throughout.
 */
package com.mm.switchphone.harmony;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import unnamed.ContactInserter;
import unnamed.FileUtils;

public class SendPresenter2 extends BasePresenterImpl<SendView2> {
    /**
     * Moves view updates from socket and worker threads onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Byte size of the last non-empty contact JSON built by getContacts; calculateSize adds it
     * only when contacts are included.
     */
    private long mContactSize;
    /**
     * Set by send and read by SendProgressCallBack.done to compute elapsed seconds.
     */
    private long mSendStartTime;
    /**
     * Running total of bytes queued by send; each call adds to it and nothing in this class resets
     * it.
     */
    private long mSenFilesSize = 0L;
    /**
     * Counts every call to send, including ones that return early; saveSendRecord runs only when
     * this reaches exactly 1.
     */
    private int sendTime;

    public SendPresenter2(SendView2 view) {
        attachView(view);
    }

    /**
     * Starts one file on a new thread. The callback carries the same stack, so its done can
     * continue with the next file. If mClientThread is null, nothing starts, and neither done nor
     * fail is ever called.
     */
    private void clientSendFile(Stack<FileInfo> stacks, FileInfo fileInfo, long senFilesSize) {
        if (ClientThread.mClientThread != null) {
            new Thread(() -> ClientThread.mClientThread.sendFile(fileInfo, new SendProgressCallBack(stacks, senFilesSize))).start();
        }
    }

    /**
     * Copies the file into "SwitchPhone" under the external files dir, keeping its base name, and
     * returns a new FileInfo pointing there. A missing source or an IOException returns the
     * original unchanged. The copy sits under the source's own folder path there, so sources that
     * share a name keep their own copies.
     */
    private FileInfo copyFileToPersistentStorage(FileInfo originalFileInfo, Context context) {
        try {
            // 检查目标目录是否存在，不存在则创建
            File persistentDir = new File(context.getExternalFilesDir(null), "SwitchPhone");
            if (!persistentDir.exists()) {
                persistentDir.mkdirs();
            }

            File sourceFile = new File(originalFileInfo.getFilePath());
            
            // 保持原始文件名
            String originalFileName = sourceFile.getName();
            
            // 确保文件存在
            if (!sourceFile.exists()) {
                Log.e("SendPresenter2", "Source file not found: " + sourceFile.getAbsolutePath());
                return originalFileInfo;
            }
            
            // 生成新文件路径（保持文件名）
            File destinationFile = new File(new File(persistentDir, sourceFile.getAbsoluteFile().getParent()), originalFileName);
            // Needed because the nested folders mirroring the source path do not exist yet.
            destinationFile.getParentFile().mkdirs();
            
            Log.d("SendPresenter2", "Copying file from " + sourceFile.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());
            
            // 复制文件内容
            try (FileInputStream fis = new FileInputStream(sourceFile);
                 FileOutputStream fos = new FileOutputStream(destinationFile)) {
                // Copies in 1 KB chunks, so the file is never held whole in memory.
                // try-with-resources closes both streams even when a read or write throws, and the
                // IOException then reaches the catch below.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            }
            
            // 创建新的FileInfo对象
            FileInfo newFileInfo = new FileInfo();
            newFileInfo.setFilePath(destinationFile.getAbsolutePath());
            newFileInfo.setFileType(originalFileInfo.getFileType());
            newFileInfo.setSize(originalFileInfo.getSize());
            newFileInfo.setName(originalFileInfo.getName());
            newFileInfo.setNameWithEx(originalFileInfo.getNameWithEx());
            newFileInfo.setSizeDesc(originalFileInfo.getSizeDesc());
            newFileInfo.setBitmap(originalFileInfo.getBitmap());
            newFileInfo.setGifDrawable(originalFileInfo.getGifDrawable());
            newFileInfo.setExtra(originalFileInfo.getExtra());
            newFileInfo.setProcceed(originalFileInfo.getProcceed());
            newFileInfo.setResult(originalFileInfo.getResult());
            
            return newFileInfo;
        } catch (IOException e) {
            Log.e("SendPresenter2", "Error copying file: " + e.getMessage());
            return originalFileInfo; // 如果复制失败，返回原始文件信息
        }
    }

    /**
     * Pops one entry, so the entry pushed last is sent first; on an empty stack it does nothing.
     */
    private void sendFile(final Stack<FileInfo> stacks, long senFilesSize) {
        if (stacks.size() > 0) {
            FileInfo fileInfo = stacks.pop();
            if (view.isClient()) {
                clientSendFile(stacks, fileInfo, senFilesSize);
            } else {
                serverSendFile(stacks, fileInfo, senFilesSize);
            }
        }
    }

    /**
     * Server-side counterpart of clientSendFile: a null serverThread likewise starts nothing.
     */
    private void serverSendFile(final Stack<FileInfo> stacks, FileInfo fileInfo, long senFilesSize) {
        if (MyServer.serverThread != null) {
            new Thread(() -> MyServer.serverThread.sendFile(fileInfo, new SendProgressCallBack(stacks, senFilesSize))).start();
        }
    }

	/**
	 * Sums one group's sizes and passes the formatted total to the view with the caller's type
	 * tag. sendList must be an ArrayList at runtime, since it is cast; an empty list formats a
	 * size of 0.
	 */
	public void calculatePerSize(List<FileInfo> sendList, int type){
		long size = 0;
		for (int i = 0; i < sendList.size(); i++) {
			size += sendList.get(i).getSize();
		}
		String sizeStr = FileUtils.formatFileSize(size);
		view.updatePerSize((ArrayList<FileInfo>) sendList,sizeStr,type);
	}

    /**
     * Total is the size of each file in fileInfoMap, plus mContactSize when contacts are included.
     */
    public void calculateSize(boolean mIsSendContacts) {
        long size = 0;
        if (mIsSendContacts) {
            size = mContactSize;
        }
        for (Map.Entry<String,FileInfo> entry: AppContext.getInstance().fileInfoMap.entrySet()) {
            size += entry.getValue().getSize();
        }
        String sizeStr = FileUtils.formatFileSize(size);
        view.updateSize(sizeStr);
    }

    /**
     * With no contacts the label shows 0B, but mContactSize keeps whatever it held before. The
     * size is the byte length of gson.toJson's string in the platform default charset.
     */
    public void getContacts(Context context) {
		// Only the view update is posted to mainHandler, so this may run off the main thread.
		ArrayList<PhoneBook> phoneBooks = ContactInserter.listContacts(context);
		String sizeDesc = "0B";
		if (phoneBooks.size() == 0) {
			sizeDesc = "0B";
		} else {
		    Gson gson = new Gson();
		    String contacts = gson.toJson(phoneBooks);
		    mContactSize = contacts.getBytes().length;
			sizeDesc = FileUtils.formatFileSize(mContactSize);
		}
		final String finalSizeDesc = sizeDesc;

		mainHandler.post(() ->
				view.updateContacts(phoneBooks, finalSizeDesc)
		);
	}

	/**
	 * 开始发送文件
	 */
	public void send(Stack<FileInfo> stacks, ArrayList<PhoneBook> phoneBooks, boolean isSendContacts, DivDirInfo[] dirInfos) {

	    // Incremented before the empty check, so an early return still counts toward the single
	    // saveSendRecord call.
	    sendTime++;
		if (AppContext.getInstance().fileInfoMap.size() == 0 && !isSendContacts) {
			return;
		}

		mSendStartTime = System.currentTimeMillis();//发送时间
		List<FileInfo> sendList = new ArrayList<>();
			// With no dirInfos, every fileInfoMap entry is sent. Otherwise each group list is
			// filtered by fileInfoMap keys (file paths), and a group whose DivDirInfo size is 0 is
			// skipped.
			if (dirInfos == null) {
				Iterator iter = AppContext.getInstance().fileInfoMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					FileInfo value = (FileInfo) entry.getValue();
					// Progress is reset on the original entry, not on the copy made below.
					value.setProgress(0);
				    mSenFilesSize += value.getSize();
					
					// 复制文件到持久化存储
					FileInfo copiedFileInfo = copyFileToPersistentStorage(value, AppContext.getInstance());
					sendList.add(copiedFileInfo);
					stacks.push(copiedFileInfo);
				}
				// Makes sendList match pop order: entries pushed A, B, C pop as C, B, A, which is
				// the reversed list.
				Collections.reverse(sendList);

				//开启发送联系人才进行
				if (phoneBooks != null && isSendContacts) {
				    Gson gson = new Gson();
				    String contacts = gson.toJson(phoneBooks);
					FileInfo contactsFile = new FileInfo();
				    long size = contacts.getBytes().length;
				    contactsFile.setSize(size);
				    contactsFile.setSizeDesc(FileUtils.formatFileSize(size));
				    // The name depends on view.isClient().
				    contactsFile.setName(view.isClient() ? "通讯录" : "" + "Contact");
					// The contacts entry carries type 7, has its JSON in extra and has no file
					// path, so nothing is copied for it.
					contactsFile.setFileType(7);
					contactsFile.setExtra(contacts);
					stacks.push(contactsFile);
					// Pushed last, so it pops first; inserting at index 0 keeps sendList in that
					// same order.
					sendList.add(0,contactsFile);
					mSenFilesSize += contactsFile.getSize();
				}
			} else {
				// Groups are pushed in the order fileList, contacts, receivedFiles, transferFiles,
				// selectedFiles. The reverse at the end puts sendList in pop order, with the last
				// selectedFiles item first.
				if (dirInfos[4].size!=0L) {
					//apk全选
					for (FileInfo item : AppContext.getInstance().fileList) {
						if (AppContext.getInstance().fileInfoMap.containsKey(item.getFilePath())) {
							item.setProgress(0);
				    		mSenFilesSize += item.getSize();
				    		
				    		// 复制文件到持久化存储
				    		FileInfo copiedFileInfo = copyFileToPersistentStorage(item, AppContext.getInstance());
				    		sendList.add(copiedFileInfo);
							stacks.push(copiedFileInfo);
						} 
					}
				}
				//开启发送联系人才进行
				if (phoneBooks != null && isSendContacts) {
				    Gson gson = new Gson();
				    String contacts = gson.toJson(phoneBooks);
					FileInfo contactsFile = new FileInfo();
				    long size = contacts.getBytes().length;
				    contactsFile.setSize(size);
				    contactsFile.setSizeDesc(FileUtils.formatFileSize(size));
				    contactsFile.setName(view.isClient() ? "通讯录" : "" + "Contact");
					contactsFile.setFileType(7);
					contactsFile.setExtra(contacts);
					stacks.push(contactsFile);
					sendList.add(contactsFile);
					mSenFilesSize += contactsFile.getSize();
					// Slot 3 is replaced with the contact JSON byte size and the contact count
					// before dirInfos goes out with the file list.
					dirInfos[3] = new DivDirInfo(size, phoneBooks.size());
				}

				if (dirInfos[2].size!=0L) {	
					//音频
					for (FileInfo item : AppContext.getInstance().receivedFiles) {
						if (AppContext.getInstance().fileInfoMap.containsKey(item.getFilePath())) {
							item.setProgress(0);
				    		mSenFilesSize += item.getSize();
				    		
				    		// 复制文件到持久化存储
				    		FileInfo copiedFileInfo = copyFileToPersistentStorage(item, AppContext.getInstance());
				    		sendList.add(copiedFileInfo);
							stacks.push(copiedFileInfo);
						} 
					}
				}

				if (dirInfos[1].size!=0L) {
					//视频
					for (FileInfo item : AppContext.getInstance().transferFiles) {
						if (AppContext.getInstance().fileInfoMap.containsKey(item.getFilePath())) {
							item.setProgress(0);
				    		mSenFilesSize += item.getSize();
				    		
				    		// 复制文件到持久化存储
				    		FileInfo copiedFileInfo = copyFileToPersistentStorage(item, AppContext.getInstance());
				    		sendList.add(copiedFileInfo);
							stacks.push(copiedFileInfo);
						} 
					}
				}

				if (dirInfos[0].size!=0L) {
					//照片
					for (FileInfo item : AppContext.getInstance().selectedFiles) {
						if (AppContext.getInstance().fileInfoMap.containsKey(item.getFilePath())) {
							item.setProgress(0);
				    		mSenFilesSize += item.getSize();
				    		
				    		// 复制文件到持久化存储
				    		FileInfo copiedFileInfo = copyFileToPersistentStorage(item, AppContext.getInstance());
				    		sendList.add(copiedFileInfo);
							stacks.push(copiedFileInfo);
						} 
					}
				}
				Collections.reverse(sendList);
			}

        // Records the formatted running total once per presenter, on whichever side is active.
        if(sendTime == 1){
            if (view.isClient()) {
                ClientThread clientThread = ClientThread.mClientThread;
                if (clientThread != null) {
                    clientThread.saveSendRecord(FileUtils.formatFileSize(mSenFilesSize));
                }
            }  else{
                ServerThread serverThread = MyServer.serverThread;
                if (serverThread != null) {
                    serverThread.saveSendRecord(FileUtils.formatFileSize(mSenFilesSize));
                }
            }
        }
		// The view gets the list on the caller's thread, before the list is sent.
		view.setSendList(sendList);

		// Snapshot of the total, shared by every callback in this chain.
		final long senFilesSize = mSenFilesSize;
		//发送文件列表
		new Thread(() -> {
			try {
				//客户端
				if (view.isClient()) {
				    ClientThread.mClientThread.sendFileList(sendList,dirInfos);
				}
				//服务端
				else {
				    MyServer.serverThread.sendFileList(sendList,dirInfos);
				}
				try {
					// sendFile starts only after the list has gone out and this pause has passed.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendFile(stacks, senFilesSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// Runs right after the thread starts, so it does not wait for the list to be sent.
		view.onSendFileReady(mSenFilesSize);
	}

    public void updateServerCallBack() {
        //更新callBack
        MyServer.updateCallBack(new MyServer.ConnectCallBack() {

            @Override
            public void isExchange(DivDirInfo[] dirInfos) {

            }

            @Override
            public void created() {

            }

            @Override
            public void connected() {

            }

            @Override
            public void disconnect() {
				// Called directly on the thread that reports the disconnect, not through
				// mainHandler.
				view.disconnect();
			}

            @Override
            public void progress(long progress, long transferred, String fileName, int fileType, long typeTransferred) {

            }

            @Override
            public void updateList(ArrayList<FileInfoMini> fileInfoList) {

            }

            @Override
            public void receiveDeviceName(String[] deviceNames) {
                mainHandler.post(() -> view.updateReceiveName(deviceNames));
            }

        });
    }

    /**
     * One instance per file sent. It holds the shared stack, so finishing one file continues with
     * the next.
     */
    public class SendProgressCallBack implements ClientThread.ProgressCallBack {

        private final long mSenFilesSize;
        private final Stack<FileInfo> stacks;

        public SendProgressCallBack(Stack<FileInfo> stacks, long senFilesSize) {
            this.stacks = stacks;
            mSenFilesSize = senFilesSize;
        }

        @Override
        public void progress(long progress) {
            mainHandler.post(() -> view.progress(progress));
        }

        @Override
        public void done() {
        	// The next file is started from the thread that calls done; only the final summary
        	// goes through mainHandler.
        	if (stacks.size() > 0) {
                sendFile(stacks, mSenFilesSize);
            } else {
                mainHandler.post(() -> {

                    // Example: 3725 s gives 1 hour 2 minutes (3725 / 3600 = 1, 125 / 60 = 2), with
                    // seconds dropped. 125 s gives 2 minutes 5 seconds, and 42 s gives 42 seconds.
                    long usedTime = (System.currentTimeMillis() - mSendStartTime) / 1000;
                    String usedTimeStr;
                    if (usedTime < 60) {
                        usedTimeStr = usedTime + view.getContext().getString(R.string.second);
                    } else if (usedTime < 60 * 60) {
                        usedTimeStr = (usedTime / 60) + view.getContext().getString(R.string.minute) + (usedTime % 60) + view.getContext().getString(R.string.second);
                    } else {
                        usedTimeStr = (usedTime / (60 * 60)) + view.getContext().getString(R.string.hour) + ((usedTime % (60 * 60)) / 60) + view.getContext().getString(R.string.minute);
                    }
					// Marks the send record complete on whichever side sent it.
					if(view.isClient()){
                        ClientThread.mClientThread.setRecordCompleted();
					}else {
                        MyServer.serverThread.setRecordCompleted();
					}
                    view.allSenFinish(usedTimeStr);
                });
            }
        }

        @Override
        public void fail() {
            // Does not start the next file, so entries left on the stack stay unsent.
            view.sendFail();
        }
    }
}
