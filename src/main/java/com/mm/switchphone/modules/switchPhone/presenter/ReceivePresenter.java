/*
 * Runs the receiving side of a phone-to-phone transfer. It opens a Wi-Fi hotspot once GPS and
 * runtime permissions allow it, shows a QR code for joining the hotspot or for the device IP, and
 * starts a socket server. Server callbacks are posted onto the main thread through one shared
 * Handler before they reach the view. Hotspot success can arrive two ways: straight from UAp's
 * onConnected callback, or as a broadcast caught by APCreatedReceiver, which startApServices
 * registers just before it starts WifiApService. updateServerCallback points an already running
 * server's events at this presenter.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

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
import android.util.Log;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.view.ReceiveView;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.ToastUtil;
import com.mm.switchphone.utils.UAp;
import com.mm.switchphone.utils.WifiAdmin;
import com.mm.switchphone.utils.WifiApService;
import com.mm.switchphone.utils.ZXingUtils;
import com.mm.switchphone.utils.socket.MyServer;

import java.util.ArrayList;

import unnamed.PermissionRequest;
import unnamed.RequestDisposable;

public class ReceivePresenter extends BasePresenterImpl<ReceiveView> {
    /**
     * Time in milliseconds at which the first progress event was handled, with zero meaning not
     * yet set. Both callback sets write it only while it is still zero, and both read it to work
     * out how long a finished transfer took.
     */
    private long mSendStartTime;
    /**
     * Bound to the main looper, so every runnable posted from server or hotspot callbacks runs the
     * view methods on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created anew by each startApServices call, and unregistered from the activity by the
     * receiver itself when its broadcast arrives.
     */
    private APCreatedReceiver aPCreatedReceiver;

    /**
     * Null until startApServices runs. It is kept so that unbindService can stop the same service
     * that was started.
     */
    public Intent startApService;

    public ReceivePresenter(ReceiveView view) {
        attachView(view);
    }

    /**
     * Reports whether the GPS location provider is enabled. setUpAp calls this first and sends the
     * user to location settings when it returns false. It needs a live activity from the view.
     */
    public boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) view.getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsProvider;
    }

    @SuppressLint("CheckResult")
    public void closeAp() {
        if (view.getActivity() != null && !view.getActivity().isFinishing() && !view.getActivity().isDestroyed())
            new PermissionRequest(view.getActivity())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            if (UAp.getsInstance().isApOpen()) {
                                UAp.getsInstance().closeAp();
                            }
                        }
                    });
    }

    /**
     * Starts the socket server on a new background thread. Each callback hands its work to
     * mainHandler, so the view is only touched on the main thread, whatever thread the server
     * reports from.
     */
    public void createServer() {
        new Thread(() -> {
            MyServer.createServer(new MyServer.ConnectCallBack() {
                @Override
                public void progress(long progress, long max, String fileName, int taskId, long speed) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String time = "";
                            // The first progress event starts the elapsed-time clock.
                            if (mSendStartTime == 0) {
                                mSendStartTime = System.currentTimeMillis();
                            }
                            // A progress of 100 or more is treated as completion, and the elapsed
                            // time is formatted. For example, 75 s gives 1 minute 15 seconds, and
                            // 3725 s gives 3725/3600 = 1 hour and (3725%3600)/60 = 2 minutes, with
                            // the seconds dropped.
                            if (progress >= 100) {
                                // Integer division truncates the elapsed time to whole seconds.
                                long takeTime = (System.currentTimeMillis() - mSendStartTime) / 1000;
                                if (takeTime < 60) {
                                    time = takeTime + view.getContext().getString(R.string.second);
                                } else if (takeTime < 60 * 60) {
                                    time = takeTime / 60 + view.getContext().getString(R.string.minute) + takeTime % 60 + view.getContext().getString(R.string.second);
                                } else {
                                    time = takeTime / (60 * 60) + view.getContext().getString(R.string.hour) + takeTime % (60 * 60) / 60 + view.getContext().getString(R.string.minute);
                                }
                            }
                            // Before completion, time is the empty string.
                            view.receiveProgress(progress, max, fileName, time, taskId, speed);
                        }
                    });
                }

                @Override
                public void disconnect() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.clientDisconnect();
                        }
                    });
                }

                @Override
                public void connected() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.clientConnected();
                        }
                    });
                }

                @Override
                public void created() {

                }

                @Override
                public void isExchange(DivDirInfo[] mDivDirInfo) {
                    mainHandler.post(() -> view.isExchange(mDivDirInfo));
                }

                @Override
                public void updateList(ArrayList<FileInfoMini> receiveList) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.updateReceiveList(receiveList);
                        }
                    });
                }

                @Override
                public void receiveDeviceName(String[] deviceName) {
                    mainHandler.post(() -> view.setDeviceName(deviceName));
                }
            });
        }).start();
    }

    public void initApQr(String ssid, String pwd, boolean hasInternet) {
        // Builds a Wi-Fi QR payload in the form "WIFI:T:WPA;S:<ssid>;P:<pwd>;R:<0|1>;;". R is 0
        // when hasInternet is true and 1 otherwise. For example, ssid AP1, password p and no
        // internet give "WIFI:T:WPA;S:AP1;P:p;R:1;;". The ssid and password are inserted as they
        // are.
        String hotspot = "WIFI:" +
                "T:WPA" + ";" +
                "S:" + ssid + ";" +
                "P:" + pwd + ";" +
                "R:" + (hasInternet ? 0 : 1) + ";" +
                ";";
        Log.i("UUU", "Generating QR code for SSID: " + ssid);
        // Renders a 400×400 image. The result may be null, as the log line checks, and it is
        // passed to the view either way.
        Bitmap qr = ZXingUtils.createQRImage(hotspot, 400, 400);
        Log.i("UUU", "QR bitmap generated: " + (qr != null) + ", width: " + (qr != null ? qr.getWidth() : 0) + ", height: " + (qr != null ? qr.getHeight() : 0));
        view.setQr(qr);
    }

    public void initQr(Context context) {
        Log.i("UUU", "initQr");
        // Encodes the device IP address from WifiAdmin rather than the hotspot credentials.
        Bitmap qr = ZXingUtils.createQRImage(getIpAddress(context), 400, 400);
        view.setQr(qr);
    }

    private String getIpAddress(Context context) {
        return WifiAdmin.getIpAddress(context);
    }

    public void permissionWriteSettings() {
        // Opens the system screen that lets this package modify system settings, but only when
        // that is not yet allowed. The activity receives the outcome under request code 1.
        if (!Settings.System.canWrite(view.getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + view.getContext().getPackageName()));
            view.getActivity().startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns null when GPS is off, after launching location settings with request code 100, so
     * callers must allow for null. Otherwise it returns the disposable for the permission request,
     * and the hotspot is opened only after the permissions are granted.
     */
    public RequestDisposable setUpAp() {
        Log.i("UUU", "setUpAp called");
        if (!checkGPSIsOpen()) {
            Log.i("UUU", "GPS is not open, requesting to open");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            view.getActivity().startActivityForResult(intent, 100);
            return null;
        }
        Log.i("UUU", "GPS is open");
        String[] permissions;
        // Android 13+ also requests nearby Wi-Fi devices, a permission Android 12 does not know;
        // below 13 only the two location permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.NEARBY_WIFI_DEVICES
            };
            Log.i("UUU", "Requesting Android 13+ permissions");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            Log.i("UUU", "Requesting Android 12 permissions");
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            Log.i("UUU", "Requesting Android 11- permissions");
        }
        
        return new PermissionRequest(view.getActivity())
                .request(permissions)
                .subscribe(aBoolean -> {
                    Log.i("UUU", "Permissions granted: " + aBoolean);
                    // A false result ends here, with no message to the user.
                    if (aBoolean) {
                        Log.i("UUU", "All permissions granted, attempting to open AP");
                        // openAp is started on its own thread so that it, and the sleep inside
                        // onConnected, stay off the main thread.
                        new Thread(() -> {
                            Log.i("UUU", "Calling UAp.getsInstance().openAp()");
                            UAp.getsInstance().openAp(new UAp.Callbak() {
                                @Override
                                public void onConnected(String err, String ssid, String pwd) {
                                    Log.i("UUU", "UAp.onConnected called, error: " + err + ", ssid: " + ssid);
                                    
                                    // Success requires both ssid and pwd to be non-empty. err is
                                    // still passed on to the view in that case.
                                    if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
                                        // AP 已创建
                                        Log.i("UUU", "AP connected successfully, waiting before calling onApSetupSuccess");
                                        try {
                                            // Blocks the callback's thread for 4 seconds before
                                            // reporting success. An interrupt is logged, and
                                            // success is still reported.
                                            Thread.sleep(4000);
                                        } catch (InterruptedException ex) {
                                            Log.e("UUU", "Sleep interrupted", ex);
                                            ex.printStackTrace();
                                        }
                                        mainHandler.post(() -> {
                                            Log.i("UUU", "Posting View.onApSetupSuccess to main thread");
                                            view.onApSetupSuccess(err, ssid, pwd);
                                        });
                                    } else {
                                        mainHandler.post(() -> {
                                            // An empty err while the app cannot write system
                                            // settings is taken to mean that permission is
                                            // missing, so the user is told and sent to the
                                            // settings screen. Any other failure shows err, or a
                                            // fixed message when err is empty.
                                            if (TextUtils.isEmpty(err) && !Settings.System.canWrite(view.getContext())) {
                                                Log.i("UUU", "System write permission not granted");
                                                ToastUtil.showLong(view.getContext(), view.getActivity().getString(R.string.open_system_write_permission));
                                                permissionWriteSettings();
                                            } else {
                                                String errorMsg = err;
                                                if (TextUtils.isEmpty(errorMsg)) {
                                                    errorMsg = "wifi ap is failed to open";
                                                }
                                                Log.i("UUU", "AP failed to open: " + errorMsg);
                                                ToastUtil.showLong(view.getContext(), errorMsg);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void startApService() {
                                    Log.i("UUU", "startApService");
                                    // Runs on whatever thread UAp uses for this callback, and that
                                    // thread then waits through the one-second sleep in
                                    // startApServices.
                                    startApServices(view.getContext());
                                }
                            });
                        }).start();
                    }
                });
    }

    public void startApServices(Context context) {
        // The receiver is registered before the service starts, so a broadcast sent by the service
        // as soon as it starts has a receiver waiting.
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.AP.CREATED");

        aPCreatedReceiver = new APCreatedReceiver();

        // Android 13+ 使用 RECEIVER_NOT_EXPORTED 标志，仅接收本应用（含本应用其他进程）的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            view.getActivity().registerReceiver(aPCreatedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            Log.i("UUU", "registerReceiver with RECEIVER_NOT_EXPORTED for in-app broadcast");
        } else {
            view.getActivity().registerReceiver(aPCreatedReceiver, filter);
            Log.i("UUU", "registerReceiver for legacy Android versions");
        }

        try {
            // Blocks the calling thread for one second between registration and starting the
            // service. An interrupt is silently ignored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        startApService = new Intent(context, WifiApService.class).setAction("com.ap.hotspot");
        startApService.putExtra("data", "good");
        // The service is started, not bound. The intent is saved in the field so that
        // unbindService can stop it.
        context.startService(startApService);
        Log.i("UUU", "startApService22222222222");
    }

    public void unbindService() {
        // Stops the service rather than unbinding it. This does nothing if startApServices never
        // ran.
        if (startApService != null) {
            view.getContext().stopService(startApService);
        }
    }

    public void updateServerCallback() {
        // Pushes the list the running server thread already holds, so the view is filled before
        // any new events arrive.
        if (MyServer.serverThread != null
                && MyServer.serverThread.mFileInfoMinis != null)
            view.updateReceiveList(MyServer.serverThread.mFileInfoMinis);
        // Replaces the server's callback with one bound to this presenter. Unlike the set in
        // createServer, connected does nothing here, so connection events do not reach the view.
        MyServer.updateCallBack(new MyServer.ConnectCallBack() {
            @Override
            public void progress(long progress, long max, String fileName, int taskId, long speed) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String time = "";
                        if (mSendStartTime == 0) {
                            mSendStartTime = System.currentTimeMillis();
                        }
                        // This uses the same completion test and time formatting as createServer.
                        // For example, 45 s gives "45" plus the seconds string.
                        if (progress >= 100) {
                            long takeTime = (System.currentTimeMillis() - mSendStartTime) / 1000;
                            if (takeTime < 60) {
                                time = takeTime + view.getContext().getString(R.string.second);
                            } else if (takeTime < 60 * 60) {
                                time = takeTime / 60 + view.getContext().getString(R.string.minute) + takeTime % 60 + view.getContext().getString(R.string.second);
                            } else {
                                time = takeTime / (60 * 60) + view.getContext().getString(R.string.hour) + takeTime % (60 * 60) / 60 + view.getContext().getString(R.string.minute);
                            }
                        }
                        view.receiveProgress(progress, max, fileName, time, taskId, speed);
                    }
                });
            }

            @Override
            public void disconnect() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.clientDisconnect();
                    }
                });
            }

            @Override
            public void connected() {

            }

            @Override
            public void created() {

            }

            @Override
            public void isExchange(DivDirInfo[] mDivDirInfo) {
                mainHandler.post(() -> view.isExchange(mDivDirInfo));
            }

            @Override
            public void updateList(ArrayList<FileInfoMini> arrayList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.updateReceiveList(arrayList);
                    }
                });
            }

            @Override
            public void receiveDeviceName(String[] deviceName) {
                mainHandler.post(() -> view.setDeviceName(deviceName));
            }
        });
    }

    public class APCreatedReceiver extends BroadcastReceiver {
        /**
         * The constructor is private, so only this presenter creates the receiver, in
         * startApServices.
         */
        private APCreatedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("UUU", "APCreatedReceiver.onReceive called");
            if (intent != null) {
                Log.i("WifiApService", "Intent action: " + intent.getAction());
                String ssid = intent.getStringExtra("ssid");
                String pwd = intent.getStringExtra("pwd");
                // The error extra is only logged. Only ssid and pwd decide the outcome.
                String error = intent.getStringExtra("error");
                
                Log.i("WifiApService", "Received SSID: " + ssid + ", Error: " + error);
                
                // 取消注册 APCreatedReceiver
                try {
                    // The receiver unregisters itself from the activity. Any exception, such as
                    // one from an activity that no longer holds the registration, is logged and
                    // processing continues.
                    if (aPCreatedReceiver != null) {
                        Log.i("WifiApService", "Unregistering APCreatedReceiver");
                        view.getActivity().unregisterReceiver(aPCreatedReceiver);
                    }
                } catch (Exception e) {
                    Log.e("WifiApService", "Error unregistering receiver", e);
                    e.printStackTrace();
                }
                
                // AP 已创建成功（有效的 ssid 和 pwd）
                if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
                    Log.i("WifiApService", "Valid SSID and password received, calling View.onApSetupSuccess");
                    new Thread(() -> {
                        try {
                            // Waits 2000 ms off the main thread before reporting success, and an
                            // interrupt still proceeds to report it.
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            Log.e("WifiApService", "Sleep interrupted", ex);
                            ex.printStackTrace();
                        }
                        mainHandler.post(() -> {
                            Log.i("WifiApService", "Posting View.onApSetupSuccess to main thread");
                            view.onApSetupSuccess("", ssid, pwd);
                        });
                    }).start();
                } else {
                    Log.i("WifiApService", "Invalid SSID or password received");
                }
            } else {
                Log.i("WifiApService", "Intent is null in APCreatedReceiver");
            }
        }
    }
}
