/*
 * Drives device pairing between a discovery thread, a client socket connection and a local server,
 * reporting results to the attached view. startDiscovery must run first, because handleState and
 * the server callbacks send replies through the discovery field. Discovery events either show a
 * found device, start a client connection to a confirmed address, or start the server. Callbacks
 * from worker threads are posted to the main-thread handler before they touch the view.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.R;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ConnectPresenter extends BasePresenterImpl<ConnectView> {

    /**
     * Bound to the main looper so posted work can update the view.
     */
    public final Handler handler;
    /**
     * Set while a client connection is in progress so a second connectToDevice call is ignored.
     */
    public boolean connecting;
    /**
     * Counts client attempts toward the one-retry limit in retryConnect.
     */
    public int connectAttempts;
    /**
     * Device whose packet answers the server's "created" callback when startServer gets no packet.
     */
    public DeviceDiscoveryThread.FoundDevice connection;
    public DiscoveryThread discovery;

    public ConnectPresenter(ConnectView connectView) {
        handler = new Handler(Looper.getMainLooper());
        attachView(connectView);
    }

    // "created" starts the local server; any other state is sent back to the device
    private void handleState(String state, DeviceDiscoveryThread.FoundDevice device) {
        // Throws a NullPointerException if state is null.
        if (state.equals("created")) {
            connection = device;
            startServer(null);
        } else {
            try {
                // The host name lookup can block, which is why dispatchState runs this on a new
                // thread.
                device.getPacket().setAddress(InetAddress.getByName(device.getHost()));
                discovery.sendCreateResponse(device.getPacket(), state);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    public final void connectToDevice(final String address){
        if(connecting){
            return;
        }
        connecting = true;
        // The first call raises the count from 0 to 1, which retryConnect reads as "one try so
        // far".
        connectAttempts++;
        ClientThread.connect(new ClientThread.ConnnectCallBack() {
            @Override
            public void fail() {
                connecting = false;
                // Retrying is posted to the main thread after the flag is cleared, so the retried
                // call is not ignored.
                handler.post(() -> retryConnect(address));
            }

            @Override
            public void onDeveiceNameGot(String[] deviceName) {

            }

            @Override
            public void disconnect() {
                connecting = false;
            }

            @Override
            public void success() {
                view.onSendConfirmed();
            }


            // Retries once, then reports the failure
            private void retryConnect(String address) {
                // Trace: first failure sees 1 and reconnects, raising the count to 2; a second
                // failure sees 2, resets it to 0 and shows the failure toast.
                if(connectAttempts==1){
                    connectToDevice(address);
                }else{
                    connectAttempts=0;
                    ToastUtils.showLongToast(view.getActivity(), view.getActivity().getString(R.string.tr_fail_to_connect_device));
                }
            }
        },address);
    }

    public void startServer(final DatagramPacket serverPacket) {
        MyServer.createServer(new MyServer.ConnectCallBack() {
            @Override
            public void connected() {
                handler.post(() -> onConnected());
            }

            @Override
            public void created() {
                // A null serverPacket falls back to the packet stored by handleState for the
                // "created" state.
                discovery.sendCreateResponse(serverPacket == null ? connection.getPacket() : serverPacket, "created");
            }

            @Override
            public void isExchange(DivDirInfo[] divDirInfos) {

            }

            @Override
            public void progress(long allTransLength, long allFilesLength, String path, int currentProgress, long currentTransLength) {

            }

            @Override
            public void disconnect() {

            }

            @Override
            public void updateList(ArrayList<FileInfoMini> infos) {

            }

            @Override
            public void receiveDeviceName(String[] deviceNames) {

            }

            private void onConnected() {
                view.openSendAsServer();
            }
        });
    }

    public void dispatchState(final DeviceDiscoveryThread.FoundDevice device, final String state) {
        // Runs off the calling thread because handleState may do a blocking host lookup and a
        // network send.
        new Thread(() -> handleState(state, device)).start();
    }

    public void startDiscovery(){
        // The device model name is passed to the discovery thread along with the view's context.
        discovery = new DiscoveryThread(view.getContext(), Build.MODEL) {
            @Override
            public void onServerConfirmed(String address) {
                connectToDevice(address);
            }

            @Override
            public void onDeviceFound(DeviceDiscoveryThread.FoundDevice device) {
                // Found devices arrive on the discovery thread, so showing them is moved to the
                // main thread.
                handler.post(() -> showDevice(device));
            }

            @Override
            public void onCreateServer(DatagramPacket serverPacket) {
                startServer(serverPacket);
            }
            private void showDevice(DeviceDiscoveryThread.FoundDevice device) {
                view.showDevice(device);
            }
        };
        discovery.start();
    }

    public void stopDiscovery(){
        // Safe to call before startDiscovery, when discovery is still null.
        if (discovery != null)
            discovery.stopListening();
    }
}
