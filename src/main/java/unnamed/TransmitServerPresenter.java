/*
 * Runs device discovery and answers peers that ask this side to open a file-transfer server.
 * Discovery callbacks are posted to the main looper before they touch the view. On a create-server
 * request the storage permission is asked for. send then either starts the socket server and
 * replies "ok" once it reports it was created, or replies at once if a server socket is already
 * open. connectTo takes the same send path for a device picked by the user, replying to that
 * device's packet.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.MyServer;

import java.net.DatagramPacket;
import java.util.ArrayList;

public class TransmitServerPresenter extends BasePresenterImpl<ContextHost>{
    public DeviceDiscoveryThread transmitter;
    /**
     * Set by connectTo; its packet is the reply target whenever send gets null.
     */
    public DeviceDiscoveryThread.FoundDevice targetDevice;

    public TransmitServerPresenter(ContextHost view) {
        attachView(view);
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void startTransmit() {
        transmitter = new DeviceDiscoveryThread(Build.MODEL) {

            @Override
            public void onDeviceFound(DeviceDiscoveryThread.FoundDevice deviceInfo2) {
                mainHandler.post(()-> notifyDeviceFound(deviceInfo2));
            }

            private void notifyDeviceFound(DeviceDiscoveryThread.FoundDevice deviceInfo2) {
                view.showDevice(deviceInfo2);
            }

            @Override
            public void onServerAck(String msg) {

            }

            @Override
            public void onCreateServerRequest(DatagramPacket packet) {
                // The request is dropped if the activity is gone, finishing or destroyed, since
                // the permission request needs a live activity.
                if(view.getActivity() == null || view.getActivity().isFinishing() || view.getActivity().isDestroyed())
                    return;
                mainHandler.post(()-> requestStoragePermission(packet));
            }

            @Override
            public void onStart() {

            }

            private void requestStoragePermission(DatagramPacket packet) {
                new PermissionRequest(view.getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(result->handleStoragePermission(packet, result));
            }

            private void handleStoragePermission(DatagramPacket packet, Boolean granted) {
                // The reply is sent whatever the permission result.
                send(packet);
            }
        };
        transmitter.start();
    }

    public final void send(DatagramPacket packet) {
        // A new server is started only when no server socket exists or the existing one is closed.
        if (MyServer.serverSocket == null || MyServer.serverSocket.isClosed()) {
            // Both paths run on a new thread, so the socket work stays off the calling thread.
            new Thread(() -> startServer(packet)).start();
        } else {
            new Thread(() -> sendOkReply(packet)).start();
        }
    }

    private void startServer(DatagramPacket packet) {
        MyServer.createServer(new MyServer.ConnectCallBack() {
            @Override
            public void created() {
                // The ack is sent from the created callback, so the reply follows the server
                // setup.
                sendOkReply(packet);
            }

            @Override
            public void connected() {
                // Posted to the main looper because it updates the view.
                mainHandler.post(this::releaseView);
            }

            private void releaseView() {
                view.onConnected();
            }

            @Override
            public void progress(long now, long total, String name, int count, long speed) {

            }

            @Override
            public void updateList(ArrayList<FileInfoMini> fileInfo) {

            }

            @Override
            public void disconnect() {

            }

            @Override
            public void receiveDeviceName(String[] name) {

            }

            @Override
            public void isExchange(DivDirInfo[] dirInfos) {

            }
        });
    }

    private void sendOkReply(DatagramPacket packet) {
        // A null packet selects targetDevice, so connectTo must run before send(null).
        transmitter.sendServerAck(packet == null ? targetDevice.getPacket() : packet, "ok");
    }

    public void stopTransmit() {
        if(transmitter != null){
            // Does nothing if startTransmit was never called.
            transmitter.stopDiscovery();
        }
    }

    public void connectTo(DeviceDiscoveryThread.FoundDevice deviceInfo2) {
        targetDevice = deviceInfo2;
        // send runs on a new thread, and send itself starts another thread for the socket work.
        new Thread(this::sendEmptyReply).start();
    }

    private void sendEmptyReply() {
        send(null);
    }
}
