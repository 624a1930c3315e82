/*
 * Scans a QR code and acts on its text: a web-mode caller gets the raw text back, an http(s) link
 * opens in a viewer, text with "P:" and "T:" fields is read as Wi-Fi credentials, and any other
 * text is taken as a host address. init attaches a CaptureFragment whose callback is scanListener,
 * once camera permission is granted. Credential scans go through launchConnection, which joins the
 * network by a network suggestion on Android Q and later, or by WifiConnector.connect on a
 * background thread before Q, and then uses the DHCP server address as the host. connectClient
 * opens the socket with ClientThread, making up to 50 attempts, and on success starts the next
 * screen and finishes.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.main.ui.TransmitChooseActivity;
import com.mm.switchphone.utils.socket.ClientThread;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import unnamed.ConnectCallback;
import unnamed.HotspotManager;
import unnamed.OptionsDialog;
import unnamed.PermissionRequest;
import unnamed.RequestDisposable;
import unnamed.StatusBarUtils;
import unnamed.ToastUtils;
import unnamed.UntypedAdapter;
import unnamed.WifiConnector;

public class ScanQrActivity extends BaseActivity<UntypedAdapter> {
    /**
     * Set in init from the "web" and "packed" intent extras, both false by default. web changes
     * the title and makes onScanResult hand the text back instead of connecting, and packed is
     * passed on to SendActivity.
     */
    public boolean web, packed;
    /**
     * Set to this activity in onCreate; the connection callbacks reach WifiManager through its
     * application context.
     */
    public Context hostContext;
    public TextView mTvTitle;
    public CaptureFragment fragment;
    /**
     * Created fresh for each credential scan and used by launchConnection and connectOnThisThread,
     * so those must run only after such a scan has set it; finish unregisters it.
     */
    public WifiConnector receiver;
    /**
     * Holds the text between "S:" and the next ";" of the last credential scan and is the first
     * argument to the Wi-Fi connect calls; the socket host itself is read from DHCP afterwards.
     */
    public String serverAddress;
    public String password;
    /**
     * Subscription for the camera permission request; onDestroy disposes it so its grant result is
     * no longer delivered.
     */
    public RequestDisposable disposable;
    /**
     * Bound to the main looper whichever thread creates or calls it; used for toasts raised from
     * Wi-Fi callbacks.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy; connectClient and the Wi-Fi wait thread in onScanResult check it and stop.
     */
    public boolean destroyed;
    // Only the first available network after each scan starts a connection attempt
    public boolean networkRequested = true;

    private void onBackClicked(View view) {
        finish();
    }

    private void onHelpClicked(View view) {
        new OptionsDialog(this).show();
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public UntypedAdapter createPresenter() {
        return new UntypedAdapter();
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Generic wrapper over findViewById, so callers get the view already typed as the variable
     * they assign it to.
     */
    public <T extends View> T lookupView(int id) {
        return findViewById(id);
    }


    public ProgressBar mProgressBar;

    /**
     * Unregisters the WifiConnector after finishing, so every exit through finish releases it,
     * including a successful connection; the null check covers exits before any credential scan.
     */
    @Override
    public void finish() {
        super.finish();
        if (receiver != null) {
            receiver.unregisterReceiver();
        }
    }

    /**
     * Can run more than once, since onActivityResult calls it again, and each run builds a new
     * CaptureFragment that replaces the old one in fragment_container.
     */
    public final void init() {
        TextView mTxtTitle;
        mTxtTitle = lookupView(R.id.txt_title);
        findViewById(R.id.back_lay).setOnClickListener(this::onBackClicked);
        mTvTitle = lookupView(R.id.tv_title);
        mProgressBar = lookupView(R.id.progress);

        fragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(fragment, R.layout.fragment_scan);
        //设置点击扫描监听
        fragment.setAnalyzeCallback(scanListener);

        // Without camera permission the fragment is not attached yet: the bottom dialog comes
        // first, and only a grant from the request attaches it, so a denial leaves the container
        // empty.
        boolean hasAuth = new PermissionRequest(this).isGranted(Manifest.permission.CAMERA);
        if (!hasAuth) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.dialog_permission_grant, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            View yes = view.findViewById(R.id.yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        disposable = new PermissionRequest(ScanQrActivity.this).request(Manifest.permission.CAMERA).subscribe(granted -> {
                            if (granted) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // An outside tap cannot dismiss the dialog; back dismisses it but returns false, so
            // the key event is not consumed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return false;
                    }
                    return false;
                }
            });
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

        packed = getIntent().getBooleanExtra("packed", false);
        web = getIntent().getBooleanExtra("web", false);
        mTxtTitle.setText(getString(web ? R.string.scan_title_web : R.string.scan_title));
        // In web mode the tip row is hidden and the help dialog is not wired to the description
        // text.
        if (web) {
            lookupView(R.id.ll_tip).setVisibility(View.GONE);
        } else {
            mTvTitle.setOnClickListener(this::onHelpClicked);
            mTvTitle.setText(
                    String.format(
                            getString(R.string.scan_des),
                            getString(R.string.app_name)
                    )
            );
        }
    }

    /**
     * Counts connectClient calls since the last give-up; fail compares it with 50 and resets it to
     * 0 when it gives up.
     */
    public int connectAttempts;

    /**
     * Connects over the default route, with no Network bound.
     */
    public final void connectToHost(String serverAddress) {
        connectClient(serverAddress, null);
    }

    /**
     * Opens the socket to serverAddress, bound to network when one is given, and retries on
     * failure. Trace: the counter goes 1, 2 and so on up to 50. After the 50th failure, 50 < 50 is
     * false, so the counter resets, scanning pauses with a restart message queued two seconds
     * later, and a failure toast is shown.
     */
    public final void connectClient(String serverAddress, @Nullable Network network) {
        // Ends the retry chain once the activity is destroyed, since each retry re-enters here
        // from a delayed post.
        if (destroyed) {
            return;
        }
        connectAttempts++;
        ClientThread.connect(new ClientThread.ConnnectCallBack() {
            @Override
            public void success() {
                // The "scanThanChoose" extra picks the next screen. With it,
                // TransmitChooseActivity starts and gets the extra passed on; without it,
                // SendActivity starts and gets the packed flag.
                if (getIntent().getBooleanExtra("scanThanChoose", false)) {
                    Intent intent = new Intent(ScanQrActivity.this, TransmitChooseActivity.class);
                    intent.putExtra("scanThanChoose", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ScanQrActivity.this, SendActivity.class);
                    intent.putExtra("packed", packed);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void fail() {
                // The scheduling of retries and the UI changes of giving up run on the main thread
                // through runOnUiThread.
                ScanQrActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectAttempts < 50) {
                            // Each retry waits 100 ms and reuses the same address and network.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectClient(serverAddress, network);
                                }
                            }, 100L);
                        } else {
                            connectAttempts = 0;
                            Message msg = new Message();
                            msg.what = R.id.notify_1;
                            try {
                                fragment.getHandler().sendMessageDelayed(msg, 2000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mProgressBar.setVisibility(View.GONE);
                            fragment.pauseScan();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showLongToast(ScanQrActivity.this, getString(R.string.connect_fail));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void disconnect() {

            }

            @Override
            public void onDeveiceNameGot(String[] name) {

            }
        }, serverAddress, network);
    }

    public CodeUtils.AnalyzeCallback scanListener = new CodeUtils.AnalyzeCallback() {


        @Override
        public void onScanResult(Bitmap bitmap, String result) {
            if (!scanEnabled) {
                return;
            }
            //此条二维码为网页功能
            if (web) {
                Intent intent = new Intent();
                intent.putExtra("data", result);
                setResult(RESULT_CANCELED, intent);
                finish();
                return;
            }
            // Links open through ACTION_VIEW; this activity stays open and no connection is made.
            if (result.startsWith("http://") || result.startsWith("https://")) {
                try {
                    Uri uri = Uri.parse(result);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Each value runs from its two-letter tag to the next ";". Example:
                    // "T:WPA;S:net1;P:pw9;" gives password "pw9" and serverAddress "net1". Text
                    // with "P:" and "T:" but no "S:" or no closing ";" makes substring throw, and
                    // the catch below prints the exception and the scan is otherwise ignored.
                    if (result.contains("P:") && result.contains("T:")) {
                        String s = result.substring(result.indexOf("P:"));
                        s = s.substring(0, s.indexOf(";"));
                        password = s.substring(2);
                        s = result.substring(result.indexOf("S:"));
                        s = s.substring(0, s.indexOf(";"));
                        serverAddress = s.substring(2);
                        receiver = new WifiConnector(ScanQrActivity.this);
                        // Re-arms the one-shot guard so the first network success of this scan
                        // goes on to connect.
                        networkRequested = true;
                        // With this device's hotspot on, it waits 3.5 s, turns Wi-Fi on if needed,
                        // then waits 2 s more before launchConnection. If HotspotManager reports
                        // the client not ready, the scan just restarts with a toast.
                        if (HotspotManager.getInstance().isApEnabled()) {
                            if (HotspotManager.getInstance().isClientReady()) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                fragment.pauseScan();
                                // new Handler() binds to the looper of the thread delivering the
                                // scan result, so both delays run there.
                                new Handler().postDelayed(() -> {
                                    if (!receiver.isWifiEnabled()) {
                                        receiver.enableWifi();
                                    }
                                    new Handler().postDelayed(() -> launchConnection(serverAddress, password), 2000L);
                                }, 3500);
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), getString(R.string.fail_connect));
                                    }
                                });
                                restartCapture();
                            }
                            return;
                        }
                        // With Wi-Fi off, it turns Wi-Fi on and polls every 200 ms on a new
                        // thread, so launchConnection is then called from that thread, not the
                        // main one. The loop exits early if the activity is destroyed.
                        if (!receiver.isWifiEnabled()) {
                            receiver.enableWifi();
                            mProgressBar.setVisibility(View.VISIBLE);
                            fragment.pauseScan();
                            new Thread(() -> {
                                try {
                                    while (!receiver.isWifiEnabled()) {
                                        if (destroyed) {
                                            return;
                                        }
                                        Thread.sleep(200);
                                    }
                                    launchConnection(serverAddress, password);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }).start();
                            return;
                        }
                        mProgressBar.setVisibility(View.VISIBLE);
                        fragment.pauseScan();
                        launchConnection(serverAddress, password);
                    } else {
                        // Any other text is used as the host address directly, over the default
                        // route.
                        connectToHost(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onScanCancelled() {

        }
    };

    /**
     * Runs connectOnThisThread on a new thread so the caller returns at once.
     */
    public final void connectInBackground(String serverAddress, String password, FailureHandler failureHandler) {
        new Thread(() -> connectOnThisThread(serverAddress, password, failureHandler)).start();
    }

    private void connectOnThisThread(String serverAddress, String password, FailureHandler failureHandler) {
        // On success it waits 100 ms, then on the main thread reads the DHCP server address of the
        // joined network and connects to it. On failure or error, failureHandler runs if one is
        // given; otherwise scanning restarts with a failure toast.
        receiver.connect(serverAddress, password, 19, new ConnectCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    try {
                        Thread.sleep(100);
                        runOnUiThread(() -> {
                            // If the WifiManager lookup returns null, nothing more happens: no
                            // toast and no restart.
                            WifiManager wifiManager = (WifiManager) hostContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                int ip = wifiManager.getDhcpInfo().serverAddress;
                                String host = WifiConnector.intToIp(ip);
                                connectToHost(host);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (failureHandler != null) {
                        failureHandler.onFailure();
                    } else {
                        restartCapture();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(getContext(), getString(R.string.connect_fail));
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
                if (failureHandler != null) {
                    failureHandler.onFailure();
                } else {
                    restartCapture();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(getContext(), getString(R.string.connect_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as connectOnThisThread, but with a fresh WifiConnector on the
     * application context. A success must pass the networkRequested guard and then waits 500 ms on
     * handler before connectToHost.
     */
    public final void connectWithWifi(String serverAddress, String password, FailureHandler failureHandler) {
        new WifiConnector(getApplicationContext()).connect(serverAddress, password, 19, new ConnectCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // This shares networkRequested with launchConnection. The flag is set back
                    // to true only by the next credential scan, so until then no later success
                    // reaches connectToHost.
                    if (!networkRequested) {
                        return;
                    }
                    networkRequested = false;
                    handler.postDelayed(() -> {
                        WifiManager wifiManager = (WifiManager) hostContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            connectToHost(WifiConnector.intToIp(wifiManager.getDhcpInfo().serverAddress));
                        }
                    }, 500);
                } else {
                    if (failureHandler != null) {
                        failureHandler.onFailure();
                    } else {
                        restartCapture();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(getContext(), getString(R.string.connect_fail));
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
                if (failureHandler != null) {
                    failureHandler.onFailure();
                } else {
                    restartCapture();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(getContext(), getString(R.string.connect_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the progress bar, pauses scanning now and queues R.id.notify_1 on the capture
     * fragment's handler for two seconds later. Any exception is printed and ignored, so callers
     * need no checks of their own.
     */
    public final void restartCapture() {
        try {
            mProgressBar.setVisibility(View.GONE);
            Message msg = new Message();
            msg.what = R.id.notify_1;
            fragment.getHandler().sendMessageDelayed(msg, 2000L);
            fragment.pauseScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 gates on the write-settings permission. On Android M and later, init runs
        // again only if Settings.System.canWrite allows it, otherwise the screen closes. Earlier
        // versions lack that check and call init directly.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    scanEnabled = true;
                    init();
                } else {
                    finish();
                }
            } else {
                init();
            }
        }
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; the 100 ms
     * retries and the 500 ms delays use it.
     */
    public Handler handler = new Handler();

    /**
     * Checked first by onScanResult, which ignores results while it is false; onActivityResult
     * sets it back to true.
     */
    public boolean scanEnabled = true;

    /**
     * On Q and later it makes a network suggestion, and the first onAvailable, guarded by
     * networkRequested, leads 500 ms later to connectClient bound to that Network, with the DHCP
     * server address as host. Before Q it connects on a background thread, and if that fails it
     * falls back once to connectWithWifi, which has no fallback of its own.
     */
    public final void launchConnection(String serverAddress, String password) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(CONNECTIVITY_SERVICE);
            receiver.connectSuggestion(cm, serverAddress, password, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if (!networkRequested) {
                        return;
                    }
                    networkRequested = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiManager wifiManager = (WifiManager) hostContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                int ip = wifiManager.getDhcpInfo().serverAddress;
                                String host = WifiConnector.intToIp(ip);
                                connectClient(host, network);
                            }
                        }
                    }, 500);
                }

                @Override
                public void onUnavailable() {
                    restartCapture();
                    ToastUtils.showLongToast(getContext(), getString(R.string.connect_fail));
                }
            });
        } else {
            connectInBackground(serverAddress, password, () -> {
                // Looper.prepare gives the thread running the fallback a looper. Looper.loop then
                // blocks that thread, processing its message queue until the looper quits.
                Looper.prepare();
                connectWithWifi(serverAddress, password, null);
                Looper.loop();
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before init, so it is set before any scan can reach the connection callbacks
        // that read it.
        hostContext = this;
        StatusBarUtils.setColor(this, Color.WHITE);
        init();
    }

    @Override
    public void onDestroy() {
        // Disposes the permission subscription if it is still active, then marks the activity
        // destroyed so the connectClient retry chain and the Wi-Fi wait thread stop.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Runs instead of the default restart-and-toast when a Wi-Fi connect reports failure or an
     * error; launchConnection uses it to fall back to connectWithWifi.
     */
    public interface FailureHandler {
        void onFailure();
    }
}
