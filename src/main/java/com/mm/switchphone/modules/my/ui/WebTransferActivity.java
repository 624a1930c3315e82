/*
 * Runs the phone side of a browser file-transfer session: it shows the phone's web address and
 * Wi-Fi name, links to a PC by QR scan, and lists files received from the browser plus files the
 * PC downloads. init registers the activity on EventBus, fills in the address, builds the list and
 * starts the server through the presenter once location permission is settled. Connection results,
 * received files, progress and network changes arrive as main-thread events that switch between
 * the connected view and the tips. Disconnecting clears the received list and posts DisconnectWeb;
 * onDestroy stops AndServerService and cancels pending handler work.
 */
package com.mm.switchphone.modules.my.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.event.DownByPcFile;
import com.mm.switchphone.event.FileDownByPcProgress;
import com.mm.switchphone.model.NetworkStateChanged;
import com.mm.switchphone.model.WebConnect;
import com.mm.switchphone.modules.my.adapter.DownByPcListAdapter;
import com.mm.switchphone.modules.my.adapter.WebReceiveListAdapter;
import com.mm.switchphone.modules.my.presenter.WebTransferPresenter;
import com.mm.switchphone.modules.my.view.WebTransferView;
import com.mm.switchphone.modules.switchPhone.ui.ScanQrActivity;
import com.mm.switchphone.utils.webServer.AndServerService;
import com.mm.switchphone.utils.webServer.RestrictUserInterceptor;
import com.mm.switchphone.utils.webServer.ServerUtil;
import com.mm.switchphone.utils.webServer.model.DisconnectWeb;
import com.yanzhenjie.andserver.http.model.FileUploadProgress;
import com.yanzhenjie.andserver.http.model.ReceiveFile;
import com.yanzhenjie.andserver.http.model.ReceiveWebFile;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.DialogUtils;
import unnamed.IntentUtil;
import unnamed.NameAndSize;
import unnamed.ToastUtils;
import unnamed.WifiConnector;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.PermissionRequest;

public class WebTransferActivity extends BaseActivity<WebTransferPresenter> implements WebTransferView {
    public View mConnectedView;
    public View mSuccessTipView;
    public TextView mIpAddressTv;
    public TextView mIpAddressTv2;
    public TextView mLocationTipTv;
    public TextView mCurrentWifiTv;
    public TextView mCurrentWifiTv2;

    public View mScanBtn;
    public ProgressBar mProgressBar;
    public ImageView mScanIv;
    public RecyclerView mUPloadRv;
    /**
     * Raw IP from the last refresh, passed to presenter.setIp after a scan; null or empty when
     * there is no address.
     */
    public String currentIpAddress;
    /**
     * Last formatted address shown, kept so a later refresh can detect that the address changed;
     * null before the first refresh.
     */
    public String ipAddressText;
    /**
     * Main-looper handler used for the delayed result in scanQrConnectResult; onDestroy clears its
     * queue.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The same list object is handed to receiveListAdapter, so adding or clearing here must be
     * followed by a notify call.
     */
    public final List<ReceiveWebFile> receivedFiles = new ArrayList<>();
    /**
     * Set only by a successful WebConnect event; stays null until then, which is why disconnect
     * checks it.
     */
    public RestrictUserInterceptor.ConnectCallback connectCallback;
    public WebReceiveListAdapter receiveListAdapter;
    public DownByPcListAdapter downByPcListAdapter;
    /**
     * Set in onPause so onResume calls startServer(false) only after a real pause, not on the
     * first resume after onCreate.
     */
    public boolean paused;
    /**
     * Shared with downByPcListAdapter; onDownUpdateProgress always writes to the last entry, the
     * one most recently added.
     */
    public final List<NameAndSize> uploadItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_transfer;
    }

    /**
     * Request code 1000 must match the check in onActivityResult, and the "web" extra is passed to
     * the scanner.
     */
    private void startScan(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("web", true);
        startActivityForResult(ScanQrActivity.class, bundle, 1000);
    }

    /**
     * Any exception from building or starting the open intent is printed and ignored, so a file
     * with no handler just does nothing.
     */
    private void openLink(String path) {
        try {
            startActivity(IntentUtil.getOpenIntent(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While connected, returns false so the screen stays open and the user is asked to confirm
     * disconnecting first.
     */
    @Override
    public boolean shouldFinishOnBack() {
        if (mConnectedView.getVisibility() == View.VISIBLE) {
            confirmDisconnect(true);
            return false;
        }
        return true;
    }

    @OnClick
    public void onViewClick(View view) {
        if (view.getId() == R.id.iv_back) {
            confirmDisconnect(true);
        }
    }

    /**
     * The ConcatAdapter lists received files first, then PC downloads; it must be built before any
     * event handler or disconnect notifies the adapters.
     */
    public final void setupUploadList() {
        mUPloadRv.setLayoutManager(new LinearLayoutManager(this));
        receiveListAdapter = new WebReceiveListAdapter(this, receivedFiles);
        receiveListAdapter.setListener(path -> openLink(path));
        // Downloads taken by the PC are listed under the uploads.
        downByPcListAdapter = new DownByPcListAdapter();
        downByPcListAdapter.context = this;
        downByPcListAdapter.items = uploadItems;
        mUPloadRv.setAdapter(new ConcatAdapter(receiveListAdapter, downByPcListAdapter));
    }

    /**
     * With location permission, shows the Wi-Fi name in both views and starts the server at once;
     * otherwise a bottom dialog explains the request first.
     */
    public final void refreshWifiInfo() {
        if (new PermissionRequest(this).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mCurrentWifiTv.setText(String.format(getString(R.string.current_wifi), WifiConnector.getConnectedSsid(WebTransferActivity.this)));
            mCurrentWifiTv2.setText(String.format(getString(R.string.current_wifi), WifiConnector.getConnectedSsid(WebTransferActivity.this)));
            presenter.startServer(true);
            return;
        }

        // Without location permission, ask for storage and then location before reading the Wi-Fi name
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_web_location, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        dialogView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            // The server is started whether or not location is granted; only the Wi-Fi name
            // display depends on the grant.
            private void onLocationPermissionResult(Boolean granted) {
                if (granted) {
                    mCurrentWifiTv.setText(String.format(getString(R.string.current_wifi), WifiConnector.getConnectedSsid(WebTransferActivity.this)));
                    mCurrentWifiTv2.setText(String.format(getString(R.string.current_wifi), WifiConnector.getConnectedSsid(WebTransferActivity.this)));
                    presenter.startServer(true);
                } else {
                    presenter.startServer(true);
                }
            }

            private void onStoragePermissionResult(Boolean granted) {
                if (granted) {
                    new PermissionRequest(WebTransferActivity.this)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(result -> onLocationPermissionResult(result));
                }
            }

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                try {
                    new PermissionRequest(WebTransferActivity.this)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> onStoragePermissionResult(granted));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        // Returning false leaves the key unconsumed; the back key closes the dialog without
        // requesting permissions or starting the server.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        // A transparent window background and bottom gravity make the custom layout show as a
        // bottom sheet.
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        alertDialog.show();
    }

    /**
     * Builds the address from the IP and ServerUtil.WEB_PORT; if it differs from the previous one,
     * the PC's address no longer works, so the session is dropped without asking.
     */
    public final void refreshIpAddress() {
        String ipAddress = WifiConnector.getIpAddress(this.getContext());
        if (!TextUtils.isEmpty(ipAddress)) {
            // The port must match the "8081" passed to setIp in onActivityResult.
            String addressText = String.format(getString(R.string.web_address), ipAddress, ServerUtil.WEB_PORT);
            if (!TextUtils.isEmpty(ipAddressText) && !addressText.equals(ipAddressText)) {
                confirmDisconnect(false);
            }
            mIpAddressTv.setText(addressText);
            ipAddressText = addressText;
        } else {
            mIpAddressTv.setText("");
            ipAddressText = "";
        }
        currentIpAddress = ipAddress;
        // The second view shows the same text with all whitespace removed.
        mIpAddressTv2.setText(ipAddressText.replaceAll("\\s", ""));
    }

    /**
     * Returns the screen to its pre-connect state and tells other listeners via DisconnectWeb;
     * uploadItems is left as is.
     */
    public final void disconnect() {
        try {
            if (connectCallback != null) {
                connectCallback.disconnect();
            }
            mConnectedView.setVisibility(View.GONE);
            receivedFiles.clear();
            receiveListAdapter.notifyDataSetChanged();
            mLocationTipTv.setVisibility(View.GONE);
            mSuccessTipView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new DisconnectWeb());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration comes first so events can reach this screen; the list is built before
     * refreshWifiInfo can start the server and produce events.
     */
    public final void init() {
        EventBus.getDefault().register(this);
        refreshIpAddress();
        setupUploadList();
        refreshWifiInfo();
        mScanBtn.setOnClickListener(view -> startScan(view));
        mScanIv.setColorFilter(Color.WHITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 0 with an intent counts as a scan; the scanned text comes from the
        // "data" extra, and the progress bar shows until scanQrConnectResult hides it.
        if (requestCode == 1000 && resultCode == 0 && intent != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            presenter.setIp(intent.getStringExtra("data"), currentIpAddress, "8081");
        }
    }

    @Override
    public void onBackPressed() {
        if (mConnectedView.getVisibility() == View.VISIBLE) {
            confirmDisconnect(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setTitleText(getString(R.string.web_transfer));
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static interceptor code so a later session does not reuse it.
        RestrictUserInterceptor.code = "";
        EventBus.getDefault().unregister(this);
        getActivity().stopService(new Intent(getActivity(), AndServerService.class));
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdateProgress(FileDownByPcProgress downUpdateProgress) {
        // Updates the newest download entry with the event's progress; with an empty uploadItems,
        // get(-1) throws IndexOutOfBoundsException.
        uploadItems.get(uploadItems.size() - 1).size = downUpdateProgress.progress;
        downByPcListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadByPC(DownByPcFile downByPC) {
        // Each new download starts at 0 and is appended, so it becomes the entry that progress
        // events update.
        NameAndSize nameAndSize = new NameAndSize(downByPC.name, 0);
        uploadItems.add(nameAndSize);
        downByPcListAdapter.notifyDataSetChanged();
        mLocationTipTv.setVisibility(View.VISIBLE);
        mSuccessTipView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // A pause always restarts the server with true; onResume later passes false.
        presenter.startServer(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFile(ReceiveFile receiveFileEvent) {
        this.receivedFiles.add(receiveFileEvent.receiveWebFile);
        this.receiveListAdapter.notifyDataSetChanged();
        this.mLocationTipTv.setVisibility(View.VISIBLE);
        this.mSuccessTipView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            presenter.startServer(false);
            paused = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadUpdateProgress(FileUploadProgress uploadUpdateProgress) {
        // The event's contents are not read; the list is only redrawn from its current items.
        this.receiveListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebConnected(WebConnect webConnect) {
        // On success the callback is kept for disconnect; on failure only the connected view is
        // hidden and the progress bar is left to scanQrConnectResult.
        if (webConnect.success) {
            this.connectCallback = webConnect.connectCallback;
            mProgressBar.setVisibility(View.GONE);
            mConnectedView.setVisibility(View.VISIBLE);
            return;
        }
        mConnectedView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiStateChanged(NetworkStateChanged networkStateChanged) {
        NetworkInfo.State state = networkStateChanged.state;
        // Losing the network drops the session without asking; states other than DISCONNECTED and
        // CONNECTED are ignored.
        if (state == NetworkInfo.State.DISCONNECTED) {
            confirmDisconnect(false);
            refreshIpAddress();
            refreshWifiInfo();
        } else if (state == NetworkInfo.State.CONNECTED) {
            refreshIpAddress();
            refreshWifiInfo();
        }
    }

    @Override
    public void scanQrConnectResult(boolean success) {
        // Hides the progress bar 5000 ms later, and on failure also shows a toast. onDestroy
        // cancels the call if the activity goes away first.
        mainHandler.postDelayed(() -> showFailureToast(success), 5000);
    }

    private void showFailureToast(boolean success) {
        mProgressBar.setVisibility(View.GONE);
        if (!success) {
            ToastUtils.showShortToast(getContext(), getContext().getString(R.string.fail_to_connect));
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * With ask true, a confirm dialog decides and cancel does nothing; with ask false, disconnect
     * runs at once.
     */
    public final void confirmDisconnect(boolean ask) {
        if (ask) {
            DialogUtils.showConfirmDialog(this, getString(R.string.web_disconnect_confirm), new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    disconnect();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            disconnect();
        }
    }

    @Override
    public WebTransferPresenter createPresenter() {
        return new WebTransferPresenter(this);
    }
}
