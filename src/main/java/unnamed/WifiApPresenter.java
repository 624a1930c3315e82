/*
 * Drives a phone-to-phone transfer screen that works over a Wi-Fi hotspot. It checks GPS and
 * location permission, then opens the hotspot either directly through HotspotManager or by
 * starting WifiApService and waiting for its broadcast. It shows the hotspot details and QR codes,
 * and runs the socket server whose events update the view. Server and hotspot callbacks arrive off
 * the main thread and are posted through mainHandler before they touch the view. Both server
 * callback sets share connectStartTime for the elapsed-time display.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.mm.switchphone.R;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.WifiApService;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;

import java.util.ArrayList;

public class WifiApPresenter extends BasePresenterImpl<SwitchPhoneView> {

    /**
     * Registered by startHotspot and unregistered by WifiReceiver on its first broadcast.
     */
    public WifiReceiver receiver;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startHotspot; until then it is null, and unbindService does nothing.
     */
    public Intent hotspotIntent;
    /**
     * Zero until the first progress event from either server callback. It is never reset in this
     * class, so later transfers also measure from that first event.
     */
    public long connectStartTime;
    public WifiApPresenter(SwitchPhoneView iview) {
        attachView(iview);
    }

    public boolean isGpsEnabled() {
        // Needs the view's activity to be present.
        LocationManager locationManager = (LocationManager) view.getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("CheckResult")
    public void checkLocationPermission() {
        // Skips the request when the activity is gone or closing, since the permission request
        // needs a live activity.
        if (view.getActivity() == null || view.getActivity().isFinishing() || view.getActivity().isDestroyed()) {
            return;
        }
        PermissionRequest permissionRequest = new PermissionRequest(view.getActivity());
        // Once coarse location is granted, a hotspot that is already on is turned off; a denial
        // changes nothing.
        permissionRequest.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (granted) {
                if (HotspotManager.getInstance().isApEnabled()) {
                    HotspotManager.getInstance().closeAp();
                }
            }
        });
    }

    public void startServerThread() {
        // The server runs on its own thread, and its callbacks reach the view through mainHandler.
        new Thread(this::startServer).start();
    }

    private void startServer() {
        MyServer.createServer(new MyServer.ConnectCallBack() {
            // Server creation needs no view change.
            @Override
            public void created() {
            }

            @Override
            public void connected() {

                // A client connection shows the loading indicator; disconnect hides it again.
                mainHandler.post(() -> {
                    onConnected();
                });
            }

            private void onConnected() {
                view.showLoading();
            }

            @Override
            public void updateList(ArrayList<FileInfoMini> infos) {

                mainHandler.post(() -> {
                    onListUpdated(infos);
                });
            }

            private void onListUpdated(ArrayList<FileInfoMini> infos) {
                view.showFileList(infos);
            }

            @Override
            public void progress(long percent, long transferred, String fileName, int fileType, long receivedSize) {

                mainHandler.post(() -> {
                    onProgress(percent, transferred, fileName, fileType, receivedSize);
                });
            }

            private void onProgress(long percent, long transferred, String fileName, int fileType, long receivedSize) {
                // The first progress event starts the clock for the elapsed time shown at 100
                // percent.
                if (connectStartTime == 0) {
                    connectStartTime = System.currentTimeMillis();
                }
                String timeString = "";
                // No elapsed time is shown until the percent reaches 100. Example: 125 s shows 2
                // minutes 5 seconds, and 3725 s shows 1 hour 2 minutes, dropping the seconds.
                if (percent >= 100) {
                    long time = (System.currentTimeMillis() - connectStartTime) / 1000;
                    if (time < 60) {
                        timeString = time + view.getContext().getString(R.string.unit_second);
                    } else if (time < 3600) {
                        timeString = (time / 60) + view.getContext().getString(R.string.unit_minute) + (time % 60) + view.getContext().getString(R.string.unit_second);
                    } else {
                        timeString = (time / 3600) + view.getContext().getString(R.string.unit_hour) + (time % 3600 / 60) + view.getContext().getString(R.string.unit_minute);
                    }
                }
                // Below 100 percent, timeString is passed as an empty string.
                view.updateProgress(percent, transferred, fileName, timeString, fileType, receivedSize);
            }

            @Override
            public void disconnect() {

                mainHandler.post(() -> {
                    onDisconnected();
                });
            }

            private void onDisconnected() {
                view.hideLoading();
            }

            @Override
            public void receiveDeviceName(String[] name) {

                mainHandler.post(() -> {
                    onDeviceName(name);
                });
            }

            private void onDeviceName(String[] name) {
                view.setPaths(name);
            }

            @Override
            public void isExchange(DivDirInfo[] infos) {
                mainHandler.post(() -> view.isExchange(infos));
            }
        });
    }

    /**
     * If GPS is off, this opens the location settings screen with request code 100 and returns
     * null, so callers get no disposable. Otherwise it asks for coarse and fine location and opens
     * the hotspot once both are granted.
     */
    public RequestDisposable requestLocation() {
        if (!isGpsEnabled()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            view.getActivity().startActivityForResult(intent, 100);
            return null;
        }
        PermissionRequest permissionRequest = new PermissionRequest(view.getActivity());
        return permissionRequest.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(this::startWifiApIfGranted);
    }

    private void startWifiApIfGranted(Boolean granted) {
        if (granted) {
            // HotspotManager.openAp is started off the main thread.
            new Thread(this::startWifiAp).start();
        }
    }

    private void startWifiAp() {
        HotspotManager.getInstance().openAp(new HotspotManager.HotspotListener() {
            @Override
            public void onResult(String error, String ssid, String pwd) {
                // An empty ssid or password counts as failure, shown with the error text if there
                // is any.
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(pwd)) {
                    mainHandler.post(() -> {
                        showError(error);
                    });
                } else {
                    try {
                        // Waits 4 s on the thread that delivered the result before the details are
                        // posted.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mainHandler.post(() -> {
                        showHotspotInfo(error, ssid, pwd);
                    });
                }
            }

            private void showError(String error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android 6, an empty error without write-settings permission sends the
                    // user to grant it instead of showing the generic message.
                    if (TextUtils.isEmpty(error) && !Settings.System.canWrite(view.getContext())) {
                        ToastUtils.showLongToast(view.getContext(), view.getActivity().getString(R.string.permission_settings));
                        requestWriteSettings();
                        return;
                    }
                }
                // Without a specific error text, a fixed English message is shown.
                ToastUtils.showLongToast(view.getContext(), TextUtils.isEmpty(error) ? "wifi ap is failed to open" : error);
            }

            private void showHotspotInfo(String error, String ssid, String pwd) {
                view.showWifiInfo(error, ssid, pwd);
            }

            @Override
            public void onRetry() {
                // A retry starts the hotspot through WifiApService by way of startHotspot.
                startHotspot(view.getContext());
            }
        });
    }

    public void showWifiQr(String name, String pwd, boolean hidden) {
        // Builds a Wi-Fi QR payload of WPA type, with R set to 1 unless hidden. Example: name Net,
        // password pw, not hidden gives WIFI:T:WPA;S:Net;P:pw;R:1;;, drawn as a 400 by 400 bitmap.
        String type = "T:WPA";
        StringBuilder builder = new StringBuilder();
        builder.append("WIFI:")
                .append(type)
                .append(";S:")
                .append(name)
                .append(";P:")
                .append(pwd)
                .append(";R:")
                .append(!hidden ? 1 : 0)
                .append(";;");
        Bitmap bitmap = QrCodeBitmaps.createQrBitmap(builder.toString(), 400, 400);
        view.showAvatar(bitmap);

    }

    public void showAppQr(Context context) {
        // This QR code carries the device IP address from WifiConnector, not the hotspot
        // credentials.
        Bitmap bitmap = QrCodeBitmaps.createQrBitmap(getApQrContent(context), 400, 400);
        view.showAvatar(bitmap);
    }

    public final String getApQrContent(Context context) {
        return WifiConnector.getIpAddress(context);
    }

    public void requestWriteSettings() {
        // On Android 6 and later, without permission to write system settings, opens the
        // write-settings screen for this app with request code 1; otherwise it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(view.getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + view.getContext().getPackageName()));
                view.getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 服务解绑
     */
    public void unbindService() {
        // Stops the service started by startHotspot; does nothing if startHotspot never ran.
        if (hotspotIntent != null) {
            view.getContext().stopService(hotspotIntent);
        }
    }

    /**
     * 开启热点
     */
    public void startHotspot(final Context context) {
        // The receiver is registered before the service starts, so it is in place before
        // COM.AP.CREATED can arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.AP.CREATED");
        receiver = new WifiReceiver();
        view.getActivity().registerReceiver(receiver, filter);
        try {
            // Then waits 1 s on the calling thread before starting the service.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The service is started with action com.ap.hotspot and a data extra, and the intent is
        // kept for unbindService.
        hotspotIntent = new Intent(context, WifiApService.class);
        hotspotIntent.setAction("com.ap.hotspot");
        hotspotIntent.putExtra("data", "good");
        context.startService(hotspotIntent);
    }

    /**
     * Reattaches this presenter to a server that is already running. It first shows any file list
     * the server thread already holds, then replaces the server callback so later events reach
     * this view. Unlike the callback in startServer, connected does nothing here.
     */
    public void bindServerCallbacks() {
        ServerThread serverThread = MyServer.serverThread;
        if (serverThread != null) {
            ArrayList<FileInfoMini> fileInfoMinis = serverThread.mFileInfoMinis;
            if (fileInfoMinis != null) {
                view.showFileList(fileInfoMinis);
            }
        }
        MyServer.updateCallBack(new MyServer.ConnectCallBack() {
            @Override
            public void created() {
            }

            @Override
            public void connected() {
            }

            @Override
            public void updateList(ArrayList<FileInfoMini> infos) {

                mainHandler.post(() -> {
                    onListUpdated(infos);
                });
            }

            private void onListUpdated(ArrayList<FileInfoMini> infos) {
                view.showFileList(infos);
            }

            @Override
            public void progress(long percent, long transferred, String fileName, int fileType, long receivedSize) {

                mainHandler.post(() -> {
                    onProgress(percent, transferred, fileName, fileType, receivedSize);
                });
            }

            private void onProgress(long percent, long transferred, String fileName, int fileType, long receivedSize) {
                // Shares connectStartTime with the callback in startServer, so a clock started
                // there carries over.
                if (connectStartTime == 0) {
                    connectStartTime = System.currentTimeMillis();
                }
                String timeString = "";
                if (percent >= 100) {
                    long time = (System.currentTimeMillis() - connectStartTime) / 1000;
                    if (time < 60) {
                        timeString = time + view.getContext().getString(R.string.unit_second);
                    } else if (time < 3600) {
                        timeString = (time / 60) + view.getContext().getString(R.string.unit_minute) + (time % 60) + view.getContext().getString(R.string.unit_second);
                    } else {
                        timeString = (time / 3600) + view.getContext().getString(R.string.unit_hour) + (time % 3600 / 60) + view.getContext().getString(R.string.unit_minute);
                    }
                }
                view.updateProgress(percent, transferred, fileName, timeString, fileType, receivedSize);
            }

            @Override
            public void disconnect() {
                mainHandler.post(() -> {
                    onDisconnected();
                });
            }

            private void onDisconnected() {
                view.hideLoading();
            }

            @Override
            public void receiveDeviceName(String[] name) {

                mainHandler.post(() -> {
                    onDeviceName(name);
                });
            }

            private void onDeviceName(String[] name) {
                view.setPaths(name);
            }

            @Override
            public void isExchange(DivDirInfo[] infos) {
                mainHandler.post(() -> view.isExchange(infos));
            }
        });
    }

    /**
     * Receives the hotspot-created broadcast carrying ssid and pwd extras. It unregisters itself
     * at once, so only the first broadcast is handled. A failure to unregister, such as when the
     * receiver is no longer registered, is printed and ignored.
     */
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            final String ssid = intent.getStringExtra("ssid");
            final String pwd = intent.getStringExtra("pwd");
            try {
                if (receiver != null) {
                    view.getActivity().unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Details are shown only when both ssid and password are present, 2 s after the
            // broadcast; the wait runs off the main thread.
            if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
                new Thread(() -> {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mainHandler.post(() -> {
                        notifyWifiInfo(ssid, pwd);
                    });
                }).start();
            }
        }

        private void notifyWifiInfo(String ssid, String pwd) {
            // Passes an empty error string along with the hotspot details.
            view.showWifiInfo("", ssid, pwd);
        }
    }
}
