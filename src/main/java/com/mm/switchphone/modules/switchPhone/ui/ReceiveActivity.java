/*
 * Runs the receiving side of a phone-to-phone transfer. It shows either a Wi-Fi hotspot with a QR
 * code or an app QR code, waits for the other device to connect, and then shows incoming files and
 * progress until it can offer to open or install what arrived. The presenter drives the screen
 * through callbacks: connection details arrive first, then the connect event, then the category
 * summary via isExchange, then the file list and repeated progress updates, and finally a
 * disconnect notice. The flags connected, disconnected, finished and transferDone are shared by
 * those callbacks and decide whether leaving asks for confirmation and whether the socket server
 * is closed. For an iOS peer, connecting hands the session to SendActivity instead of receiving
 * here.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.my.ui.AccessibilityActivity;
import com.mm.switchphone.modules.switchPhone.adapter.ReceiveListAdapter;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;
import com.mm.switchphone.widget.InstallAccessibilityService;
import com.mm.switchphone.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.mm.switchphone.utils.GroMoreNativeAd;
import unnamed.ApkUtils;
import unnamed.FileUtils;
import unnamed.HotspotManager;
import unnamed.ImageLoader;
import unnamed.IntentUtil;
import unnamed.OptionsDialog;
import unnamed.PermissionRequest;
import unnamed.ProgressCallback;
import unnamed.RequestDisposable;
import unnamed.ServiceUtil;
import unnamed.SpeedCalculator;
import unnamed.SwitchPhoneView;
import unnamed.ToastUtils;
import unnamed.WifiApPresenter;

public class ReceiveActivity extends BaseActivity<WifiApPresenter> implements SwitchPhoneView, ProgressCallback {
    /**
     * Holds the location-permission subscription from checkLocationAndConnect so onDestroy can
     * dispose it if it is still pending.
     */
    public RequestDisposable permissionRequest;
    public boolean isReceiver;
    public boolean isIos;
    public boolean packed;
    public boolean connected;
    /**
     * Set by hideLoading when the peer drops; together with connected it lets showExitDialog
     * finish at once instead of asking for confirmation.
     */
    public boolean disconnected;
    public boolean setupAp;
    public String otherDeviceName;
    public ReceiveListAdapter adapter;
    /**
     * Shared with the adapter, so showFileList appends to this list and then notifies the adapter
     * about the inserted range instead of replacing it.
     */
    public List<FileInfoMini> receivedFiles = new ArrayList<>();
    /**
     * Running total of the sizes of every FileInfoMini passed to showFileList, shown in the
     * summary text and handed to the speed calculator.
     */
    public long receivedBytes;
    public SpeedCalculator speedCalculator;
    public boolean transferDone;
    public GroMoreNativeAd adLoader;
    public ObjectAnimator rotateAnimator;
    /**
     * Becomes true only after isExchange stores dirInfos; both showFileList and updateProgress
     * read dirInfos only under this flag.
     */
    public boolean hasFileList;
    /**
     * Per-category totals indexed as the code reads them: 0 photo, 1 video, 2 music, 3 contact, 4
     * app.
     */
    public DivDirInfo[] dirInfos;
    /**
     * Set in finish so that a disconnect callback arriving after the user chose to leave does not
     * mark the session as interrupted or show a toast.
     */
    public boolean finished;
    /**
     * Cleared only when showLoading hands an iOS session to SendActivity, so finish leaves the
     * server running for that screen.
     */
    public boolean shouldStopServer = true;
    /**
     * Toggled on every activity result during the one-by-one APK install chain, and reset to true
     * when that chain starts.
     */
    public boolean flip = true;
    /**
     * Remembers the last APK passed to openFile so the permission result for request code 10 can
     * retry installing the same file.
     */
    public String pendingFilePath;

    @BindView(R.id.ap_info_view)
    public View mApInfoView;
    @BindView(R.id.ap_info_tv)
    public TextView mApInfoTv;
    @BindView(R.id.my_device_tv)
    public TextView mMyDeviceTv;
    @BindView(R.id.other_device_tv)
    public TextView mOtherDeviceTv;
    @BindView(R.id.other_device_iv)
    public ImageView mOtherDeviceIv;
    @BindView(R.id.title_tv)
    public TextView mTitleTv;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.receive_progress_bar)
    public ProgressBar mReceiveProgressBar;
    @BindView(R.id.receive_info_view)
    public View mReceiveInfoView;
    @BindView(R.id.receive_info_tv)
    public TextView mReceiveInfoTv;
    @BindView(R.id.receive_rv)
    public RecyclerView mRecyclerView;
    @BindView(R.id.waiting_iv)
    public ImageView mWaitingIv;
    @BindView(R.id.lock_iv)
    public ImageView mLockIv;
    @BindView(R.id.transmiting_iv)
    public ImageView mTransmitingIv;
    @BindView(R.id.waiting_tv)
    public TextView mWaitingTv;
    @BindView(R.id.disconnect_tv)
    public TextView mDisconnectTv;
    @BindView(R.id.speed_tv)
    public TextView mSpeedTv;
    @BindView(R.id.device_info_view)
    public View mDeviceInfoView;
    @BindView(R.id.receive_files_view)
    public View mReceiveFilesView;
    @BindView(R.id.photo_view)
    public View mPhotoView;
    @BindView(R.id.photo_num_tv)
    public TextView mPhotoNumTv;
    @BindView(R.id.photo_size_tv)
    public TextView mPhotoSizeTv;
    @BindView(R.id.photo_pb)
    public ProgressBar mPhotoPb;
    @BindView(R.id.video_view)
    public View mVideoView;
    @BindView(R.id.video_pb)
    public ProgressBar mVideoPb;
    @BindView(R.id.video_num_tv)
    public TextView mVideoNumTv;
    @BindView(R.id.video_size_tv)
    public TextView mVideoSizeTv;
    @BindView(R.id.contact_view)
    public View mContactView;
    @BindView(R.id.contact_pb)
    public ProgressBar mContactPb;
    @BindView(R.id.contact_num_tv)
    public TextView mContactNumTv;
    @BindView(R.id.contact_size_tv)
    public TextView mContactSizeTv;
    @BindView(R.id.app_view)
    public View mAppView;
    @BindView(R.id.app_pb)
    public ProgressBar mAppPb;
    @BindView(R.id.app_num_tv)
    public TextView mAppNumTv;
    @BindView(R.id.app_size_tv)
    public TextView mAppSizeTv;
    @BindView(R.id.not_installed_tip_tv)
    public TextView mNotInstalledTipTv;
    @BindView(R.id.tip)
    public TextView mTip;
    @BindView(R.id.waitForConnectionTv)
    public TextView mWaitForConnectionTv;
    @BindView(R.id.music_view)
    public View mMusicView;
    @BindView(R.id.music_num_tv)
    public TextView mMusicNumTv;
    @BindView(R.id.music_pb)
    public ProgressBar mMusicPb;
    @BindView(R.id.music_size_tv)
    public TextView mMusicSizeTv;
    @BindView(R.id.ad_container)
    public FrameLayout mAdContainer;
    @BindView(R.id.qr_iv)
    public ImageView mQR;
    @BindView(R.id.qr_viewGroup)
    public View mQrViewGroup;
    /**
     * Request code for the chained APK installs; onActivityResult uses it to tell install results
     * apart from the location-settings and permission flows.
     */
    public static int apkRequestCode = 1200;
    @BindView(R.id.install_all_tv)
    public TextView mInstallAllTv;
    public Dialog dialog;
    /**
     * Index into the shared APK list of the install currently in progress in the chained install
     * flow.
     */
    public int currentIndex;

    @Override
    public void setPaths(String[] paths) {
        otherDeviceName = paths[1];
        mOtherDeviceTv.setText(otherDeviceName);
        mOtherDeviceIv.setImageResource(paths[0].equals("ios") ? R.drawable.icon_ios_phone : R.drawable.icon_android_phone);
    }

    @Override
    public WifiApPresenter createPresenter() {
        return new WifiApPresenter(this);
    }

    @OnClick({R.id.iv_app, R.id.iv_back, R.id.iv_contact, R.id.tv_disconnect, R.id.tv_install_tip, R.id.iv_music, R.id.iv_photo, R.id.iv_video})
    public void onViewClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_photo:
                bundle.putSerializable("type", 2);
                bundle.putString("title", getResources().getString(R.string.switch_photo));
                startActivity(DirActivity.class, bundle);
                break;

            case R.id.iv_video:
                bundle.putSerializable("type", 4);
                bundle.putString("title", getResources().getString(R.string.switch_video));
                startActivity(DirActivity.class, bundle);
                break;

            case R.id.iv_contact:
                // Opening contacts relies on an external app; the failure is swallowed so a device
                // with no contacts app does not crash this screen.
                try {
                    startActivity(IntentUtil.getContactsIntent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_music:
                bundle.putSerializable("type", 3);
                bundle.putString("title", getResources().getString(R.string.switch_music));
                startActivity(DirActivity.class, bundle);
                break;

            case R.id.iv_app:
                bundle.putSerializable("type", 1);
                bundle.putString("title", getResources().getString(R.string.switch_app));
                startActivity(DirActivity.class, bundle);
                break;

            case R.id.iv_back:
            case R.id.tv_disconnect:
                showExitDialog();
                break;
            case R.id.tv_install_tip:
                new OptionsDialog(this).show();
                break;
            default:
                break;
        }

    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every intent extra is read before any branch runs, because showLoading and
        // checkLocationAndConnect depend on packed, isIos, setupAp and isReceiver.
        packed = getIntent().getBooleanExtra("packed", false);

        mNotInstalledTipTv.setText(String.format(getString(R.string.not_installed_tip), getString(R.string.app_name)));
        isReceiver = getIntent().getBooleanExtra("isReceiver", true);
        setupAp = getIntent().getBooleanExtra("isSetupAp", false);
        isIos =getIntent().getBooleanExtra("isIos", false);
        mTitleTv.setText(isIos ? R.string.waiting_ios_send_files : R.string.waiting_android_send_files);

        mWaitForConnectionTv.setText(isIos ? R.string.wait_ios_for_connection : R.string.wait_android_for_connection);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReceiveListAdapter(this, receivedFiles, mRecyclerView);
        adapter.setListener(new ReceiveListAdapter.OnFileActionListener() {
            @Override
            public void onFileSelected(String path) {
                try {
                    Intent intent = IntentUtil.getOpenFileIntent(path);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstall(View view, String path) {
                openFile(path);
            }

            @Override
            public void onCancel() {
                ReceiveActivity.this.startActivity(IntentUtil.getContactsIntent());
            }
        });
        mRecyclerView.setAdapter(adapter);

        speedCalculator = new SpeedCalculator(this);
        mMyDeviceTv.setText(Build.MODEL);
        mLockIv.setColorFilter(Color.parseColor("#B9CAEB"));
        ImageLoader.with(this).load(R.drawable.icon_waiting).applyDefaultOptions().into(mTransmitingIv);
        // When the caller reports an existing connection, the server thread already knows the
        // peer, so its name and platform are read from ServerThread and the presenter only rebinds
        // its callbacks instead of setting up a new hotspot.
        connected = getIntent().getBooleanExtra("connected", false);
        if (connected) {
            connected = true;
            showLoading();
            otherDeviceName = ServerThread.getDeviceName()[1];
            mOtherDeviceTv.setText(otherDeviceName);
            mOtherDeviceIv.setImageResource(ServerThread.getDeviceName()[0].equals("ios") ? R.drawable.icon_ios_phone : R.drawable.icon_android_phone);
            startWaitingAnimation();
            presenter.bindServerCallbacks();
        } else {
            // Without a connection, only a receiver or an iOS flow starts the location check and
            // hotspot or QR setup; otherwise the screen stays in its initial state.
            if (isReceiver || isIos) {
                checkLocationAndConnect();
            }
        }
        findViewById(R.id.back_iv2).setOnClickListener(this::onBackClick2);
    }

    @SuppressLint("CheckResult")
    public final void openFile(String path) {
        // Stored before installing so that, if installation first needs a runtime permission,
        // onRequestPermissionsResult can repeat the install with the same path.
        pendingFilePath = path;
        ApkUtils.installApk(ReceiveActivity.this, path);
    }

    /**
     * Hotspot discovery needs location to be on. If it is off, the system location settings open
     * with request code 1000, and onActivityResult calls this method again once location is
     * enabled.
     */
    public final void checkLocationAndConnect() {
        if (!isLocationEnabled(getContext())) {
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            startActivityForResult(intent, 1000);
            ToastUtils.showShortToast(this, getString(R.string.device_gps_not_open));
        } else {
            mQrViewGroup.setVisibility(View.VISIBLE);
            if (setupAp) {
                try {
                    // The permission request is skipped when the activity is already closing,
                    // since its result callback would then touch a finished screen.
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                    permissionRequest = new PermissionRequest(this)
                            .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(this::onPermissionResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a hotspot to create, the QR shown is the app QR supplied by the
                // presenter rather than Wi-Fi credentials.
                presenter.showAppQr(this);
            }

        }
    }

    private void onPermissionResult(Boolean granted) {
        // A granted permission continues into the presenter's location request, which leads on to
        // hotspot setup; a denial only shows a toast and leaves the screen waiting.
        if (granted) {
            presenter.requestLocation();
        } else {
            // The subscription may report on a background thread, so the toast is posted to the UI
            // thread.
            runOnUiThread(this::showLocationDenied);
        }
    }

    private void showLocationDenied() {
        ToastUtils.showLongToast(getContext(), getString(R.string.request_location_permissions));
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * An iOS session unbinds the presenter's service here, while non-iOS sessions unbind in
     * onDestroy; either way the exit dialog decides whether the screen actually closes.
     */
    private void onBackClick2(View view) {
        if (isIos) {
            presenter.unbindService();
        }
        showExitDialog();
    }

    /**
     * Treats location as enabled when either the network or the GPS provider is on; with no
     * LocationManager available it reports false.
     */
    public final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean serviceProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return networkProvider || serviceProvider;
        } else {
            return false;
        }
    }

    @Override
    public void showLoading() {
        connected = true;
        mNotInstalledTipTv.setVisibility(View.GONE);
        if (!isIos) {
            startWaitingAnimation();
            mDeviceInfoView.setVisibility(View.VISIBLE);
            mQR.setVisibility(View.GONE);
            mTip.setVisibility(View.GONE);
            mApInfoView.setVisibility(View.GONE);
            mQrViewGroup.setVisibility(View.GONE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isClient", false);
            bundle.putBoolean("packed", packed);
            bundle.putParcelable("apIntent", presenter.hotspotIntent);
            startActivity(SendActivity.class, bundle);
            shouldStopServer = false;
            finish();
        }

    }

    public final void startWaitingAnimation() {
        mReceiveInfoView.setVisibility(View.VISIBLE);
        mWaitingIv.setVisibility(View.VISIBLE);
        // Rotates the waiting icon to 360 degrees every 800 ms, linearly and without end;
        // showFileList cancels it once files start arriving.
        rotateAnimator = ObjectAnimator.ofFloat(mWaitingIv, "rotation", 360F);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    public final void showExitDialog() {
        // Confirmation is only needed during a live session; before any connection, or after a
        // disconnect, leaving closes the screen directly.
        if (disconnected || !connected) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // An empty or missing peer name is formatted as an empty string, so the message
            // template never shows the word null.
            builder.setMessage(String.format(getString(R.string.disconnect_tip), TextUtils.isEmpty(otherDeviceName) ? "" : otherDeviceName));
            builder.setTitle(getString(R.string.app_name));
            builder.setPositiveButton(getString(R.string.exit), this::onExitConfirmed);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        }
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }

    @Override
    public void hideLoading() {
        // Treats the callback as a forced disconnect only while the screen is still open; the
        // title stays as is if the transfer had already completed.
        if (!finished) {
            disconnected = true;
            presenter.unbindService();
            if (!transferDone) {
                setTitleText(getString(R.string.disconnected));
            }
            mDisconnectTv.setText(getString(R.string.disconnected));
            // After a disconnect the disconnect label turns into a plain close button.
            mDisconnectTv.setOnClickListener(this::onCloseClick);
            ToastUtils.showLongToast(getContext(), getResources().getString(R.string.transmit_is_forcely_interrupted));
        }
    }

    @Override
    public void finish() {
        // finished is set after super.finish so that any hideLoading that follows sees the session
        // as intentionally ended.
        super.finish();
        finished = true;
        if (shouldStopServer) {
            presenter.checkLocationPermission();
            // Closing the server runs on a new thread, since socket shutdown may block and finish
            // is called on the UI thread.
            new Thread(MyServer::close).start();
        }
    }

    @Override
    public void showWifiInfo(String name, String ssid, String psw) {
        mProgressBar.setVisibility(View.GONE);
        String ssidPrefix = getString(R.string.wlan_name);
        String pswPrefix = getString(R.string.wlan_password);
        // The text is ssidPrefix + ssid + newline + pswPrefix + psw, and each span colours only
        // the value part. For example, with a 5-character prefix and ssid "AP", the first span
        // covers 5 to 7; with a 4-character password prefix, the second starts at 5 + 2 + 4 + 1 =
        // 12, the extra 1 being the newline, and ends at 12 plus the password length.
        SpannableString spanStr = new SpannableString(ssidPrefix + ssid + "\n" + pswPrefix + psw);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), ssidPrefix.length(), ssidPrefix.length() + ssid.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), ssidPrefix.length() + ssid.length() + pswPrefix.length() + 1, ssidPrefix.length() + ssid.length() + pswPrefix.length() + psw.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mApInfoTv.setText(spanStr);
        mApInfoView.setVisibility(View.VISIBLE);
        // The QR code is built and the server thread started only after the hotspot credentials
        // are known, so the peer can join and connect straight away.
        presenter.showWifiQr(ssid, psw, isIos);
        presenter.startServerThread();
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        mProgressBar.setVisibility(View.GONE);
        mQR.setImageBitmap(bitmap);
    }

    @Override
    public void onProgress(String speed, long remainingSeconds) {
        // remainingSeconds is shown in whole minutes from 60 upward using integer division, so 125
        // seconds shows as about 2 minutes, while 45 shows as 45 seconds.
        if (remainingSeconds >= 60) {
            mSpeedTv.setText(speed + String.format(getString(R.string.remaining_time_about_min), "" + remainingSeconds / 60));
        } else {
            mSpeedTv.setText(speed + String.format(getString(R.string.remaining_time_about), "" + remainingSeconds));
        }
    }

    @Override
    public void updateProgress(long sumReceivedSize, long sumSize, String fileName, String fileSize, int fileType, long receivedFileSize) {
        // Category bars are updated only after isExchange supplied dirInfos; the percentage
        // multiplies before dividing in long arithmetic, so 50 of 200 bytes gives 25, and an empty
        // category gives 0 instead of dividing by zero.
        if (hasFileList) {
            if (fileType == 1) { //APP
                int percent = dirInfos[4].size == 0 ? 0 : (int) (receivedFileSize * 100 / dirInfos[4].size);
                mAppPb.setProgress(percent);
                // Once every app byte has arrived, the size label gives way to the install-all
                // action.
                if (percent == 100) {
                    mInstallAllTv.setVisibility(View.VISIBLE);
                    mAppSizeTv.setVisibility(View.GONE);
                    mInstallAllTv.setOnClickListener(this::onInstallAllClick);
                }
            } else if (fileType == 2) { // photo
                int percent = dirInfos[0].size == 0 ? 0 : (int) (receivedFileSize * 100 / dirInfos[0].size);
                mPhotoPb.setProgress(percent);
            } else if (fileType == 3) { // music
                int percent = dirInfos[2].size == 0 ? 0 : (int) (receivedFileSize * 100 / dirInfos[2].size);
                mMusicPb.setProgress(percent);
            } else if (fileType == 4) { // video
                int percent = dirInfos[1].size == 0 ? 0 : (int) (receivedFileSize * 100 / dirInfos[1].size);
                mVideoPb.setProgress(percent);
            } else if (fileType == 7) {
                // Contacts have no size-based progress here; any update of type 7 fills the bar
                // completely.
                mContactPb.setProgress(100);
            }
        }
        if (mSpeedTv.getVisibility() != View.VISIBLE)
            mSpeedTv.setVisibility(View.VISIBLE);
        if (mDisconnectTv.getVisibility() != View.VISIBLE)
            mDisconnectTv.setVisibility(View.VISIBLE);
        speedCalculator.calculate(sumSize, receivedBytes);
        // sumReceivedSize is treated as an overall percentage: 100 or more marks the transfer
        // complete, and any lower value is used directly as the progress-bar value.
        if (sumReceivedSize >= 100) {
            transferDone = true;
            mTransmitingIv.setVisibility(View.INVISIBLE);
            mLockIv.setVisibility(View.VISIBLE);
            mSpeedTv.setText(getString(R.string.transport_success));
            mReceiveProgressBar.setProgress(100);
            mDisconnectTv.setVisibility(View.GONE);
            mTitleTv.setText(getString(R.string.transport_success));
            // The completion ad is loaded only when no dialog from this screen is currently
            // showing.
            if (dialog == null || !dialog.isShowing()) {
                showAd();
            }

        } else {
            mReceiveProgressBar.setProgress((int) sumReceivedSize);
            transferDone = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void isExchange(DivDirInfo[] dirInfos) {
        hasFileList = true;
        this.dirInfos = dirInfos;
    }

    public final void showAd() {
        adLoader = new GroMoreNativeAd();
        adLoader.loadAndShow(this, mAdContainer);
    }

    @Override
    public void showFileList(ArrayList<FileInfoMini> fileInfos) {
        // A null list is ignored completely, leaving the waiting state and counters unchanged.
        if (fileInfos == null) return;
        if (hasFileList) {
            // With category totals available, the per-file list is hidden and only categories with
            // a positive size are shown, each with its formatted total.
            mRecyclerView.setVisibility(View.GONE);
            if (dirInfos[0].size > 0) {
                mPhotoSizeTv.setText(FileUtils.formatBytes(dirInfos[0].size));
                mPhotoView.setVisibility(View.VISIBLE);
            }
            if (dirInfos[1].size > 0) {
                mVideoSizeTv.setText(FileUtils.formatBytes(dirInfos[1].size));
                mVideoView.setVisibility(View.VISIBLE);
            }
            if (dirInfos[2].size > 0) {
                mMusicSizeTv.setText(FileUtils.formatBytes(dirInfos[2].size));
                mMusicView.setVisibility(View.VISIBLE);
            }

            if (dirInfos[3].size > 0) {
                mContactSizeTv.setText(FileUtils.formatBytes(dirInfos[3].size));
                mContactView.setVisibility(View.VISIBLE);
            }

            if (dirInfos[4].size > 0) {
                mAppSizeTv.setText(FileUtils.formatBytes(dirInfos[4].size));
                mAppView.setVisibility(View.VISIBLE);
            }
            mReceiveFilesView.setVisibility(View.VISIBLE);
            // Files are also filed into the app-wide lists by type code, with 1 for APKs, 2 video,
            // 3 documents and 4 audio; the install-all flow reads the APK list, and onDestroy
            // clears all of them.
            for (FileInfoMini miniInfo : fileInfos) {
                int type = miniInfo.getFileType();
                if (type == 1) {
                    AppContext.getInstance().apkMiniList.add(miniInfo);
                } else if (type == 2) {
                    AppContext.getInstance().videoMiniList.add(miniInfo);
                } else if (type == 3) {
                    AppContext.getInstance().docMiniList.add(miniInfo);
                } else if (type == 4) {
                    AppContext.getInstance().audioMiniList.add(miniInfo);
                }
            }
        }
        mTransmitingIv.setVisibility(View.VISIBLE);
        mLockIv.setVisibility(View.INVISIBLE);
        // The first file batch switches the screen from waiting to transmitting: progress starts
        // again at 0, and the rotating wait icon and its label are removed.
        mReceiveProgressBar.setBackground(null);
        mReceiveProgressBar.setProgress(0);
        mWaitingIv.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        mWaitingTv.setVisibility(View.GONE);
        mTitleTv.setText(getString(R.string.transmiting));
        for (FileInfoMini info : fileInfos) {
            receivedBytes += info.getSize();
        }
        receivedFiles.addAll(fileInfos);
        // The inserted range starts at the new size minus the batch size: with 3 files already
        // listed and 2 arriving, the size is 5, so positions 3 and 4 are inserted.
        adapter.notifyItemRangeInserted(receivedFiles.size() - fileInfos.size(), fileInfos.size());
        mReceiveInfoTv.setText(receivedFiles.size() + getString(R.string.number_pieces) + FileUtils.formatBytes(receivedBytes));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (isIos) {
            presenter.unbindService();
        }
        showExitDialog();
    }

    @Override
    public void onDestroy() {
        // The hotspot is closed here only for non-iOS sessions, since an iOS session was handed to
        // SendActivity together with its hotspot intent.
        if (HotspotManager.getInstance().isApEnabled() && !isIos) {
            HotspotManager.getInstance().closeAp();
        }
        if (permissionRequest != null && !permissionRequest.isDisposed()) {
            permissionRequest.dispose();
        }
        unregisterReceiver();
        if (!isIos) {
            presenter.unbindService();
        }
        // Clears the per-type lists filled by showFileList so a later session does not inherit
        // files from this one.
        AppContext.getInstance().clearMiniInfos();

        super.onDestroy();
    }

    private void openAccessibilitySettings() {
        startActivity(AccessibilityActivity.class);
    }

    private void showInstallToast() {
        ToastUtils.showLongToast(getContext(), getString(R.string.open_transmit_dialog));
    }

    private void onInstallAllClick(View view) {
        // Install-all needs the install accessibility service. If it is not running, accessibility
        // settings open and a guide screen follows 400 ms later; if it is running but
        // accessibility is off, only settings open, with a toast.
        boolean serviceStarted = ServiceUtil.isServiceRunning(InstallAccessibilityService.class, this);
        boolean enabled = ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).isEnabled();
        if (!serviceStarted) {
            ServiceUtil.openAccessibilitySettings(getContext());
            new Handler().postDelayed(this::openAccessibilitySettings, 400);
        } else if (!enabled) {
            runOnUiThread(this::showInstallToast);
            ServiceUtil.openAccessibilitySettings(this);
        } else {
            // On Xiaomi devices, APKs are installed one at a time with a result, and
            // onActivityResult continues the chain; on other brands every received APK is handed
            // to the installer at once.
            if (Build.BRAND.toLowerCase().equals("xiaomi")) {
                flip=true;
                currentIndex = 0;
                FileInfoMini info = AppContext.getInstance().apkMiniList.get(0);
                String apkPath = receivedApkPath(info);
                if (apkPath != null) {
                    ApkUtils.installApkForResult(getActivity(), apkPath, apkRequestCode);
                }
            } else {
                for (FileInfoMini info : AppContext.getInstance().apkMiniList) {
                    String apkPath = receivedApkPath(info);
                    if (apkPath != null) {
                        ApkUtils.installApk(getContext(), apkPath);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the saved APK path from the save directory for the file's type and its name plus
     * ".apk", and returns it only if its canonical form stays inside that directory. A name such
     * as "../x" resolves outside and yields null, as does any failure to resolve the path; callers
     * skip a null path.
     */
    private static String receivedApkPath(FileInfoMini info) {
        String dir = ServerThread.getSavePath(info.getFileType());
        String path = dir + "/" + info.getName() + ".apk";
        try {
            String basePath = new File(dir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // A separator is appended to the base before the prefix check, so a sibling directory
            // whose name merely begins with the same text does not pass.
            if (filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_apinfo;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public ConnectionReceiver receiver;

    /**
     * Unregistering a receiver that was never registered throws, so the exception is caught and
     * only logged.
     */
    public void unregisterReceiver() {
        try {
            if (this.receiver != null) unregisterReceiver(this.receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the next APK is only started on every second result
        flip = !flip;
        // Trace of the install chain: the first APK starts with flip true and index 0. Result 1
        // sets flip to false, moves the index to 1 and launches APK 1. Result 2 sets flip to true
        // and launches the APK at index 1 again. Result 3 moves the index to 2, and so on until
        // the index reaches the list size.
        if (requestCode == apkRequestCode) {
            if (flip) {
                if (currentIndex < AppContext.getInstance().apkMiniList.size()) {
                    FileInfoMini info = AppContext.getInstance().apkMiniList.get(currentIndex);
                    String apkPath = receivedApkPath(info);
                    if (apkPath != null) {
                        ApkUtils.installApkForResult(getActivity(), apkPath, apkRequestCode);
                    }
                }
            } else {
                currentIndex++;
                if (currentIndex < AppContext.getInstance().apkMiniList.size()) {
                    FileInfoMini info = AppContext.getInstance().apkMiniList.get(currentIndex);
                    String apkPath = receivedApkPath(info);
                    if (apkPath != null) {
                        ApkUtils.installApkForResult(getActivity(), apkPath, apkRequestCode);
                    }
                }
            }
        } else if (presenter.isGpsEnabled() && isLocationEnabled(this)) {
            if (requestCode == 1) {
                presenter.requestLocation();
            } else if (requestCode == 100) {
                presenter.requestLocation();
            } else if (requestCode == 1000) {
                checkLocationAndConnect();
            }


        }
    }

    /**
     * Has an empty onReceive; unregisterReceiver only acts on the field when it has been assigned.
     */
    public class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // Request 10 retries installing the APK saved in pendingFilePath, but only on
                // Android M or newer, and only when the first requested permission was granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ApkUtils.installApk(ReceiveActivity.this, pendingFilePath);
                }
                break;
            default:
                break;
        }
    }

}
