/*
 * Waiting side of device pairing: a WaitingSearch built with the device model reports found
 * devices to the view on the main thread. The presenter answers a peer either by starting a local
 * server and replying "created", or by forwarding a message to the device's address. When the
 * listener asks it to connect, it opens a client connection with one automatic retry. Only
 * startWaitingSearchDevice sets mWaitingSearch, so it must run before sending or creating a
 * server. mTargetDevice carries the chosen device from sendAskCreateServer to the server's created
 * callback.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.utils.SearchThread;
import com.mm.switchphone.modules.switchPhone.utils.WaitingSearch;
import com.mm.switchphone.modules.switchPhone.view.RadarClientView;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.ToastUtil;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RadarClientPresenter extends BasePresenterImpl<RadarClientView> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts attempts in the current connect sequence and drives the single retry.
     */
    private int mConnnectCount;
    /**
     * True while an attempt is in flight; blocks overlapping attempts.
     */
    private boolean mConnecting;
    private SearchThread.DeviceBean mTargetDevice;
    private WaitingSearch mWaitingSearch;

    public RadarClientPresenter(RadarClientView view) {
        attachView(view);
    }

    private void connectToDevice(String ip) {
        if (mConnecting) return;
        mConnecting = true;
        mConnnectCount++;
        ClientThread.connect(new ClientThread.ConnnectCallBack() {
            @Override
            public void fail() {
                mConnecting = false;
                // Decided on the main thread: the first failure (count 1) retries the same ip; the
                // second failure (count 2) resets the count to 0 and shows a toast.
                mainHandler.post(() -> {
                    if (mConnnectCount == 1)
                        connectToDevice(ip);
                    else {
                        mConnnectCount = 0;
                        ToastUtil.showLong(view.getActivity(), view.getActivity().getString(R.string.failed_to_connect));
                    }
                });
            }

            @Override
            public void disconnect() {
                // Clearing the flag lets a later connectToDevice call start again.
                mConnecting = false;
            }

            @Override
            public void onDeveiceNameGot(String[] name) {
            }

            @Override
            public void success() {
                view.onConnectServerSuccess();
            }
        }, ip);
    }

    /**
     * 发送请求创建服务器
     *
     * @param device 设备信息
     * @param isInit 要发送的消息，为 "created" 时由本机创建服务器
     */
    public void sendAskCreateServer(SearchThread.DeviceBean device, String isInit) {
        // Runs on a new thread because host lookup and sending are network operations, which
        // Android forbids on the main thread.
        new Thread(() -> {
            if (isInit.equals("created")) {
                // Remembered so that createServer(null) knows whom to send "created" to once the
                // server is up.
                mTargetDevice = device;
                createServer(null);
            } else {
                try {
                    // Readdresses the device's stored packet to its ip before sending; if the
                    // lookup fails, nothing is sent and the trace is only printed.
                    device.getPack().setAddress(InetAddress.getByName(device.getIp()));
                    mWaitingSearch.sendMessage(device.getPack(), isInit);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 开启监听，监听是否有设备搜索
     */
    public void startWaitingSearchDevice() {
        // Passes the device model to the listener; its callbacks send found devices to the view
        // and route server or connect requests back into this presenter.
        mWaitingSearch = new WaitingSearch(view.getContext(), Build.MODEL) {
            /**
             * 在主线程通知界面
             */
            @Override
            public void onDeviceSearched(SearchThread.DeviceBean device) {
                mainHandler.post(() -> view.onDeviceFound(device));
            }

            @Override
            public void setUpServer(DatagramPacket pack) {
                createServer(pack);
            }

            @Override
            public void connectDevice(String ip) {
                connectToDevice(ip);
            }
        };
        mWaitingSearch.start();
    }

    public void stopSearchDevice() {
        // The guard allows stopping before listening ever started.
        if (mWaitingSearch != null) {
            mWaitingSearch.close();
        }
    }

    public void createServer(DatagramPacket packet) {
        MyServer.createServer(new MyServer.ConnectCallBack() {
            @Override
            public void created() {
                // Replies to the requesting packet's sender, or to the target device when called
                // with null.
                mWaitingSearch.sendMessage(packet != null ? packet : mTargetDevice.getPack(), "created");
            }

            @Override
            public void connected() {
                mainHandler.post(() -> view.clientConnected());//主线程更新界面
            }

            @Override
            public void receiveDeviceName(String[] name) {
            }

            @Override
            public void isExchange(DivDirInfo[] initData) {
            }

            @Override
            public void updateList(ArrayList<FileInfoMini> list) {
            }

            @Override
            public void progress(long total, long already, String fileName, int curFileSize, long curAlready) {
            }

            @Override
            public void disconnect() {
            }
        });
    }
}
