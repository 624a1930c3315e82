/*
 * Searching side of device pairing: a SearchThread built with the device model looks for devices,
 * and found devices reach the view on the main thread. The user may pick a device (sendToClient),
 * or the search thread may ask for a server (setUpServer). In both cases the presenter makes sure
 * a server socket is open and then sends "ok" to the peer. A peer connecting to that server
 * triggers onConnectSuccess. startSearchDevice must run first, since every reply goes through
 * mSearchThread.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.utils.SearchThread;
import com.mm.switchphone.modules.switchPhone.view.RadarScanView;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.PermissionRequest;
import com.mm.switchphone.utils.socket.MyServer;

import java.net.DatagramPacket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;

public class RadarScanPresenter extends BasePresenterImpl<RadarScanView> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SearchThread mSearchThread;
    /**
     * The device chosen by sendToClient, used as the reply target when no packet is given.
     */
    private SearchThread.DeviceBean mTargetDevice;

    public RadarScanPresenter(RadarScanView view) {
        attachView(view);
    }

    private void createServer(DatagramPacket packet) {
        ServerSocket serverSocket = MyServer.serverSocket;
        // Reuses the static MyServer socket while it is still open, so only a missing or closed
        // socket starts a new server.
        if (serverSocket == null || serverSocket.isClosed()) {
            new Thread(() -> {
                MyServer.createServer(new MyServer.ConnectCallBack() {
                    @Override
                    public void created() {
                        // Sends "ok" only after the server has been created, so the peer is told
                        // once it exists.
                        mSearchThread.sendMessage(packet != null ? packet : mTargetDevice.getPack(), "ok");
                    }

                    @Override
                    public void connected() {
                        mainHandler.post(() -> view.onConnectSuccess());//主线程更新界面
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
            }).start();
        } else {
            // The server is already up, so "ok" is sent straight away, still off the main thread
            // since it is network work.
            new Thread(() -> mSearchThread.sendMessage(packet != null ? packet : mTargetDevice.getPack(), "ok")).start();
        }
    }

    public void sendToClient(SearchThread.DeviceBean bean) {
        mTargetDevice = bean;
        // The target is stored before the thread starts so that createServer(null) can fall back
        // to it.
        new Thread(() -> createServer(null)).start();
    }

    public void startSearchDevice() {
        mSearchThread = new SearchThread(Build.MODEL) {

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFound(DeviceBean device) {
                mainHandler.post(() -> view.onDeviceFound(device));
            }

            @Override
            public void onSearchFinish(Set<DeviceBean> set) {
            }

            @Override
            public void setUpServer(DatagramPacket pack) {
                // The permission request needs a live activity, so nothing happens if it is gone,
                // finishing or destroyed.
                if (view.getActivity() != null && !view.getActivity().isFinishing() && !view.getActivity().isDestroyed()) {
                    // Posted to the main thread; once the request emits, createServer runs with
                    // the peer's packet.
                    mainHandler.post(() -> new PermissionRequest(view.getActivity())
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> createServer(pack)));
                }
            }

            @Override
            public void connectDevice(String ip) {

            }
        };
        mSearchThread.start();
    }

    public void stopSearchDevice() {
        // The guard allows stopping before a search was ever started.
        if (mSearchThread != null) {
            mSearchThread.stopSearch();
        }
    }
}
