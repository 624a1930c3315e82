/*
 * Lets the user pick apps, photos, videos, music and contacts to send to a connected device, then
 * shows the transfer's progress. init fills in the peer device and either starts sending at once
 * (when the "packed" extra is set) or shows a permission dialog. Once permission is granted, the
 * loaders run on a background thread and report back through onFileListLoaded and
 * onContactsLoaded. Checkbox and row clicks edit the shared AppContext selection, and the
 * presenter answers with onTotalSizeText. startSending tallies that selection and hands it to
 * presenter.startTransfer, and progress, onProgress and onTransferFinished update the screen.
 * finish clears the shared selection and closes the socket.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.switchPhone.adapter.TransAdapter;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.greenrobot.eventbus.ThreadMode;

import com.mm.switchphone.event.ClearAllSelected;
import com.mm.switchphone.event.SelectedFilesUpdate;
import com.mm.switchphone.event.UpdateSelectedNum;
import unnamed.ProgressCallback;
import unnamed.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.MediaFileLoader;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import unnamed.SpeedCalculator;
import unnamed.ToastUtils;
import unnamed.TransmitView;
import unnamed.ImageLoader;
import unnamed.AnimationUtils;
import unnamed.RequestDisposable;
import unnamed.PermissionRequest;
import unnamed.TransferPresenter;
import unnamed.TransferView;

public class SendActivity extends BaseActivity<TransferPresenter> implements TransferView, TransmitView, ProgressCallback {
    /**
     * onActivityResult compares against this code: a chooser result (request 0) with this value
     * starts sending with per-category totals.
     */
    public static int RESULT_CHOOSE_FILES = 1;
    public static int RESULT_NOT_SEND = 2;
    @BindView(R.id.title_tv)
    public TextView mTitleTv;
    @BindView(R.id.send_info_tv)
    public TextView mSendInfoTv;
    @BindView(R.id.size_unit_tv)
    public TextView mSizeUnitTv;
    @BindView(R.id.send_tv)
    public TextView mSendTv;
    @BindView(R.id.device_info_view)
    public View mDeviceInfoView;
    @BindView(R.id.app_info_tv)
    public TextView mAppInfoTv;
    @BindView(R.id.app_num_tv)
    public TextView mAppNumTv;
    @BindView(R.id.photo_info_tv)
    public TextView mPhotoInfoTv;
    @BindView(R.id.photo_num_tv)
    public TextView mPhotoNumTv;
    @BindView(R.id.video_info_tv)
    public TextView mVideoInfoTv;
    @BindView(R.id.video_num_tv)
    public TextView mVideoNumTv;
    @BindView(R.id.music_info_tv)
    public TextView mMusicInfoTv;
    @BindView(R.id.music_num_tv)
    public TextView mMusicNumTv;
    @BindView(R.id.contact_info_tv)
    public TextView mContactInfoTv;
    @BindView(R.id.contact_num_tv)
    public TextView mContactNumTv;
    @BindView(R.id.transmiting_iv)
    public ImageView mTransmitingIv;
    @BindView(R.id.lock_iv)
    public ImageView mLockIv;
    @BindView(R.id.sending_tv)
    public TextView mSendingTv;
    @BindView(R.id.sending_file_name_tv)
    public TextView mSendingFileNameTv;
    @BindView(R.id.size_tv)
    public TextView mSizeTv;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.app_pb)
    public ProgressBar mAppPb;
    @BindView(R.id.app_cb)
    public CheckBox mAppCb;
    @BindView(R.id.music_cb)
    public CheckBox mMusicCb;
    @BindView(R.id.photo_cb)
    public CheckBox mPhotoCb;
    @BindView(R.id.video_cb)
    public CheckBox mVideoCb;
    @BindView(R.id.photo_pb)
    public ProgressBar mPhotoPb;
    @BindView(R.id.video_pb)
    public ProgressBar mVideoPb;
    @BindView(R.id.music_pb)
    public ProgressBar mMusicPb;
    @BindView(R.id.contact_cb)
    public CheckBox mContactCb;
    @BindView(R.id.contact_pb)
    public ProgressBar mContactPb;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.my_device_tv)
    public TextView mMyDeviceTv;
    @BindView(R.id.other_device_tv)
    public TextView mOtherDeviceTv;
    @BindView(R.id.speed_tv)
    public TextView mSpeedTv;
    @BindView(R.id.send_view)
    public ImageView mSendView;
    @BindView(R.id.transmiting_layout)
    public View mRecyclerviewLayout;
    @BindView(R.id.file_layout)
    public View mFileView;
    @BindView(R.id.tip)
    public TextView mTip;
    @BindView(R.id.size_view)
    public View mSizeView;
    @BindView(R.id.disconnect_tv)
    public TextView mDisconnectTv;
    @BindView(R.id.app_view)
    public View mAppView;
    @BindView(R.id.music_view)
    public View mMusicView;
    @BindView(R.id.other_device_iv)
    public ImageView mOtherDeviceIv;
    @BindView(R.id.finished_view)
    public View mFinishedView;
    /**
     * Last whole percent shown; progress updates the text and bar only when the new percent
     * differs from it.
     */
    public long lastProgress;
    /**
     * Read from the "isClient" extra, which defaults to true. It picks ClientThread or
     * ServerThread for the peer's name and hides the app and music rows in server mode. In
     * onDestroy it decides whether the "apIntent" service is stopped.
     */
    public boolean isClient;
    /**
     * Peer name, taken from element 1 of the device-name array; the exit dialog shows it, or an
     * empty string when it is unknown.
     */
    public String otherDeviceName;
    public MediaFileLoader fileLoader;
    /**
     * The same list instance backs TransAdapter, so onFilesAdded only has to append to it and
     * notify the adapter.
     */
    public final List<FileInfo> transmitFiles = new ArrayList<>();
    public TransAdapter transAdapter;
    /**
     * Stays null until onContactsLoaded runs, so every use checks it for null and emptiness first.
     */
    public ArrayList<PhoneBook> contacts;
    /**
     * Count of items shown as sent; checked contacts add one item in total, not one per entry.
     */
    public int sentCount;
    public final Stack<FileInfo> pendingFiles = new Stack<>();
    /**
     * Byte total from onTotalSizeReady; progress divides by it to get the percent.
     */
    public long totalSize = 0;
    /**
     * When true, tapping a category row opens the chooser; when false, the tap toggles that row's
     * checkbox instead.
     */
    public boolean canChooseFiles = true;
    /**
     * Sum of the selected sizes plus the contacts JSON length, built up in startSending and
     * formatted into totalSizeText.
     */
    public long sentBytes = 0;
    public RequestDisposable disposable;
    /**
     * Set by disconnect(). After that, startSending only shows a toast and showExitDialog finishes
     * without asking.
     */
    public boolean isDisconnected;
    public SpeedCalculator speedCalculator;
    public String totalSizeText;
    /**
     * Set in finish so that a disconnect callback caused by closing the socket does not show the
     * lost-connection screen.
     */
    public boolean isExiting;

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }

    /**
     * 跳转到传输界面
     *
     * @param view
     */
    private void openTransmitActivity(View view) {
        startActivityForResult(new Intent(getActivity(), TransmitActivity.class), 100);
    }


    /**
     * Loads each category in the order app (1), image (2), video (4), audio (3), then contacts;
     * results come back through onFileListLoaded and onContactsLoaded. A single try covers every
     * call, so an exception skips whatever loads remain.
     */
    private void startServices() {
        try {
            fileLoader.loadFiles(this, 1, true);
            fileLoader.loadFiles(this, 2, true);
            fileLoader.loadFiles(this, 4, true);
            fileLoader.loadFiles(this, 3, true);
            presenter.prepareContactsBackup(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the loading off the main thread.
     */
    private void runServicesInBackground() {
        new Thread(() -> startServices()).start();
    }

    /**
     * Permission callback. Only a grant triggers loading, 1000 ms later. On denial nothing loads,
     * so onFileListLoaded never enables any category.
     */
    private void delayedStart(Boolean granted) {
        if (granted) {
            new Handler().postDelayed(() -> {
                runServicesInBackground();
            }, 1000);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send;
    }

    private void onExitClick(View view) {
        finish();
    }

    /**
     * Turns the disconnect label into a direct exit: tapping it finishes the activity without the
     * confirmation dialog. disconnect() posts this to the UI thread.
     */
    private void showDisconnected() {
        setTitleText(getString(R.string.lost_connection));
        mDisconnectTv.setText(getString(R.string.lost_connection));
        mDisconnectTv.setOnClickListener(this::onExitClick);
        ToastUtils.showLongToast(getContext(), getResources().getString(R.string.send_later_tip));
    }

    /**
     * Requests both permissions together and passes the result to delayedStart; onDestroy disposes
     * the returned handle if it is still live.
     */
    public RequestDisposable createPermissionRequest() {
        return new PermissionRequest(getActivity())
                .request(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(this::delayedStart);
    }

    /**
     * An empty list opens nothing. Otherwise the type code goes in the "type" extra, and request
     * code 0 lets onActivityResult start sending when the chooser returns RESULT_CHOOSE_FILES.
     */
    public final <T> void chooseFiles(ArrayList<T> files, int type) {
        Bundle extra = new Bundle();
        if (files.size() == 0) return;
        extra.putInt("type", type);
        startActivityForResult(ChooseFileToSendActivity.class, extra, 0);
    }

    /**
     * Hides the send button only when no file is selected and contacts are unchecked; any
     * selection or a checked contacts box shows it.
     */
    private void onContactCheckChanged(CompoundButton buttonView, boolean isChecked) {
        int visibility = (AppContext.getInstance().fileInfoMap.size() == 0) && !mContactCb.isChecked() ? View.GONE : View.VISIBLE;
        setSendButtonVisibility(visibility);
    }

    /**
     * init binds this to the back_iv view; it opens the exit confirmation.
     */
    private void onSendButtonClick(View v) {
        showExitDialog();
    }

    private void onDisconnectClick(View v) {
        showExitDialog();
    }

    @Override
    public TransferPresenter createPresenter() {
        return new TransferPresenter(this);
    }

    /**
     * The contacts checkbox is enabled only here, so contacts can be chosen only after they have
     * loaded. The count text is the list size followed by the unit string.
     */
    @Override
    public void onContactsLoaded(ArrayList<PhoneBook> phoneBooks, String infoText) {
        contacts = phoneBooks;
        mContactInfoTv.setText(infoText);
        mContactNumTv.setText("" + phoneBooks.size() + getString(R.string.unit));
        mContactInfoTv.setVisibility(View.VISIBLE);
        mContactPb.setVisibility(View.GONE);
        mContactCb.setEnabled(true);
    }

    /**
     * Can be called from the socket callback in init, which is why the UI work goes through
     * runOnUiThread. The flag is set even while exiting, so a later showExitDialog finishes
     * directly.
     */
    @Override
    public void disconnect() {
        isDisconnected = true;
        if (!isExiting) {
            runOnUiThread(() -> showDisconnected());
        }
    }

    /**
     * Creates the adapter on the first batch over transmitFiles; later batches only append and
     * notify.
     */
    @Override
    public void onFilesAdded(List<FileInfo> files) {
        transmitFiles.addAll(files);
        if (transAdapter != null) {
            transAdapter.notifyDataSetChanged();
        } else {
            transAdapter = new TransAdapter(this, transmitFiles);
            mRecyclerView.setAdapter(transAdapter);
        }
    }

    /**
     * Calls super.finish, then empties the shared selection and posts ClearAllSelected and
     * UpdateSelectedNum(0, -1) so other subscribers reset. isExiting is set before the close
     * thread starts, so a disconnect raised by closing is not shown. The close runs on a new
     * thread to keep network work off the main thread. A live client thread is closed and the
     * server is then skipped.
     */
    @Override
    public void finish() {
        super.finish();
        AppContext.getInstance().clearFileInfos();
        EventBus.getDefault().post(new ClearAllSelected());
        EventBus.getDefault().post(new UpdateSelectedNum(0, -1));
        isExiting = true;
        new Thread(() -> {
            ClientThread clientThread = ClientThread.mClientThread;
            if (clientThread != null) {
                clientThread.close();
                return;
            }
            if (MyServer.serverThread != null) {
                MyServer.close();
            }
        }).start();
    }

    /**
     * Stores the total that progress divides by, resets the display to "0" "%", hides the file
     * picker and tip, and shows the list and device info.
     */
    @Override
    public void onTotalSizeReady(long totalSize) {
        mRecyclerView.setVisibility(View.VISIBLE);
        this.totalSize = totalSize;
        mSizeTv.setText("0");
        mSizeUnitTv.setText("%");
        mFileView.setVisibility(View.INVISIBLE);
        mTip.setVisibility(View.GONE);
        mDeviceInfoView.setVisibility(View.VISIBLE);

    }

    /**
     * Called from onCreate after super.onCreate. The order matters: the views must be usable here,
     * and the presenter, speedCalculator and fileLoader must exist before any sending or loading
     * starts.
     */
    public final void init() {
        mTitleTv.setText(R.string.receiving_files);
        // A missing extra means client mode.
        isClient = getIntent().getBooleanExtra("isClient", true);
        mMyDeviceTv.setText(Build.MODEL);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ImageLoader.with(this)
                .load(R.drawable.img_connect)
                .build().into(mTransmitingIv);

        mLockIv.setColorFilter(Color.parseColor("#B9CAEB"));
        if (isClient) {
            // getDeviceName gives a platform/name pair. When it is null the name stays empty until
            // onDeveiceNameGot supplies it.
            mOtherDeviceTv.setText(otherDeviceName = ClientThread.getDeviceName() != null ? ClientThread.getDeviceName()[1] : "");
            mOtherDeviceIv.setImageResource(ClientThread.getDeviceName() != null && ClientThread.getDeviceName()[0].equals("ios") ? R.drawable.img_ios : R.drawable.img_android);
            // success and fail are ignored. Disconnects go to the activity, and name updates are
            // posted to the UI thread because the callback may arrive off it.
            ClientThread.updateCallBack(new ClientThread.ConnnectCallBack() {
                @Override
                public void success() {

                }

                @Override
                public void fail() {

                }

                @Override
                public void disconnect() {
                    SendActivity.this.disconnect();
                }

                @Override
                public void onDeveiceNameGot(String[] deviceName) {
                    runOnUiThread(() -> {
                        updateOtherDevice(deviceName);
                    });
                }

                private void updateOtherDevice(String[] deviceName) {
                    mOtherDeviceTv.setText(otherDeviceName = deviceName[1]);
                    mOtherDeviceIv.setImageResource(deviceName[0].equals("ios") ? R.drawable.img_ios : R.drawable.img_android);
                }
            });

        } else {
            mOtherDeviceTv.setText(otherDeviceName = ServerThread.getDeviceName() != null ? ServerThread.getDeviceName()[1] : "");
            mOtherDeviceIv.setImageResource(ServerThread.getDeviceName() != null && ServerThread.getDeviceName()[0].equals("ios") ? R.drawable.img_ios : R.drawable.img_android);
            // Server mode offers only photos, videos and contacts, so the app and music rows are
            // hidden.
            mAppView.setVisibility(View.GONE);
            mMusicView.setVisibility(View.GONE);
            // In server mode the presenter registers the callback instead of
            // ClientThread.updateCallBack.
            presenter.registerCallback();
        }
        speedCalculator = new SpeedCalculator(this);
        EventBus.getDefault().register(this);
        fileLoader = new MediaFileLoader(this);
        // Starts the summary at zero files and "0B" until the presenter reports totals.
        updateSendInfo("0", "0B");
        // With "packed" set, the permission dialog and loading are skipped, and sending starts at
        // once without per-category totals.
        if (getIntent().getBooleanExtra("packed", false)) {
            startSending(false);
        } else {
            // Otherwise a permission explanation sheet is shown at the bottom. Its button
            // dismisses the sheet and starts the runtime request, and any exception from that
            // request is printed and ignored.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View permissionView = View.inflate(this, R.layout.dialog_permission, null);
            builder.setView(permissionView);
            final AlertDialog dialog = builder.create();
            permissionView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        disposable = createPermissionRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            // Back on the sheet stores the current time under "key_read_phone_contact" and
            // dismisses without requesting permission. Returning false leaves the key to default
            // handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", System.currentTimeMillis());
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
        // A change to the contacts checkbox updates the send button's visibility right away.
        mContactCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onContactCheckChanged(buttonView, isChecked);
        });
        findViewById(R.id.back_iv).setOnClickListener(v -> {
            onSendButtonClick(v);
        });
    }


    /**
     * When updateFileInfo is true, it also counts bytes and files per category for the presenter.
     * It is called with false in packed mode and after TransmitActivity returns.
     */
    public final void startSending(boolean updateFileInfo) {
        // The icon swap happens before the disconnect check, so it takes effect even when nothing
        // is sent.
        mTransmitingIv.setVisibility(View.VISIBLE);
        mLockIv.setVisibility(View.INVISIBLE);
        if (this.isDisconnected) {
            ToastUtils.showLongToast(getContext(), getResources().getString(R.string.send_later_tip));
            return;
        }
        // While sending, the disconnect label asks for confirmation before leaving.
        mDisconnectTv.setText(getString(R.string.disconnect));
        mDisconnectTv.setOnClickListener(this::onDisconnectClick);
        long appFileSize = 0, appFileNum = 0, audioFileSize = 0, imgFileSize = 0, audioFileNum = 0, videoFileSize = 0, videoFileNum = 0, imgFileNum = 0;
        Set<Map.Entry<String, FileInfo>> entries = AppContext.getInstance().fileInfoMap.entrySet();
        for (Map.Entry<String, FileInfo> entry : entries) {
            FileInfo value = entry.getValue();
            // Every selected size is added whether or not per-type tallies are wanted; for
            // example, files of 1,500 and 2,500 bytes add 4,000.
            sentBytes += value.getSize();
            if (updateFileInfo) {
                // file types: 1 app, 2 image, 3 audio, 4 video
                if (value.getFileType() == 1) {
                    appFileSize += value.getSize();
                    appFileNum++;
                } else {
                    if (value.getFileType() == 2) {
                        imgFileSize += value.getSize();
                        imgFileNum++;
                    } else {
                        if (value.getFileType() == 3) {
                            audioFileSize += value.getSize();
                            audioFileNum++;
                        } else {
                            if (value.getFileType() == 4) {
                                videoFileSize += value.getSize();
                                videoFileNum++;
                            }
                        }
                    }
                }
            }
        }
        // The presenter receives the tallies in the order image, video, audio, a zero entry, app.
        DivDirInfo[] infos = new DivDirInfo[]{new DivDirInfo(imgFileSize, imgFileNum), new DivDirInfo(videoFileSize, videoFileNum), new DivDirInfo(audioFileSize, audioFileNum), new DivDirInfo(0, 0), new DivDirInfo(appFileSize, appFileNum)};
        // Contacts add the byte length of their Gson JSON in the platform default charset; for
        // example, 2,048 ASCII characters add 2,048 bytes.
        if (contacts != null && contacts.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(contacts);
            sentBytes += json.getBytes().length;
        }
        totalSizeText = FileUtils.formatBytes(sentBytes);
        mSizeView.setVisibility(View.GONE);
        mSpeedTv.setVisibility(View.VISIBLE);
        mRecyclerviewLayout.setVisibility(View.VISIBLE);
        // Contacts are sent only when they have loaded, are non-empty and are checked; the
        // category array is passed only when updateFileInfo is true.
        presenter.startTransfer(pendingFiles, contacts, contacts != null && contacts.size() > 0 && mContactCb.isChecked(), updateFileInfo ? infos : null);
        // For example, 5 selected files with contacts checked add 6 to the running count.
        sentCount += AppContext.getInstance().fileInfoMap.size() + (mContactCb.isChecked() ? 1 : 0);
        mSendInfoTv.setText(sentCount + getString(R.string.send_info_connector) + totalSizeText);
        mSendView.setVisibility(View.GONE);
        mProgressBar.setBackground(null);
        mTitleTv.setText(getString(R.string.sending_files));
        mDisconnectTv.setVisibility(View.VISIBLE);
    }

    /**
     * fileName is not read here. In packed mode the selection is cleared and the label becomes a
     * link to TransmitActivity; otherwise the label is hidden.
     */
    @Override
    public void onTransferFinished(String fileName) {
        mTransmitingIv.setVisibility(View.INVISIBLE);
        mLockIv.setVisibility(View.VISIBLE);
        mSizeTv.setText("100");
        mSizeTv.setVisibility(View.GONE);
        mSizeUnitTv.setVisibility(View.GONE);
        mSpeedTv.setText(getString(R.string.finish_send));
        setTitleText(getString(R.string.finish_send));
        mTip.setVisibility(View.GONE);
        mFileView.setVisibility(View.INVISIBLE);
        mSendTv.setText(getString(R.string.open_transmit_activity));
        if (getIntent().getBooleanExtra("packed", false)) {
            AppContext.getInstance().clearFileInfos();
            mDisconnectTv.setText(getString(R.string.receiving_files));
            mDisconnectTv.setOnClickListener(this::openTransmitActivity);
        } else {
            mDisconnectTv.setVisibility(View.GONE);
        }
        mSendTv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mSendingTv.setText(totalSizeText + getString(R.string.sent_info_connector));


    }

    /**
     * Builds the connector text, then fileNum, a connector, then totalSize, with both values in
     * the accent color; each span covers its whole string.
     */
    public final void updateSendInfo(String fileNum, String totalSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.read_to_send_connector1));
        SpannableString fileNumSpan = new SpannableString(fileNum);
        fileNumSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, fileNum.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(fileNumSpan);
        builder.append(getString(R.string.send_info_connector));
        SpannableString totalSizeSpan = new SpannableString(totalSize);
        totalSizeSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, totalSize.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(totalSizeSpan);
        mSendInfoTv.setText(builder);
    }


    /**
     * Once disconnected, it finishes without asking. Otherwise the peer name (or an empty string)
     * is formatted into the message, and Cancel only dismisses the dialog.
     */
    public final void showExitDialog() {
        if (isDisconnected) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(String.format(getString(R.string.sure_to_exit), TextUtils.isEmpty(otherDeviceName) ? "" : otherDeviceName))
                .setTitle(getString(R.string.app_name));

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            onExitConfirmed(dialog, which);
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * Animates only when the button goes from GONE to a shown state; for example, GONE to VISIBLE
     * scales it with 0.4f and 300. VISIBLE to GONE changes it without animation.
     */
    public final void setSendButtonVisibility(int visibility) {
        int oldVisibility = mSendView.getVisibility();
        mSendView.setVisibility(visibility);
        if (oldVisibility != visibility && oldVisibility == View.GONE) {
            AnimationUtils.animateScale(mSendView, 0.4f, 300);
        }
    }

    /**
     * Request 0 with RESULT_CHOOSE_FILES sends with per-category totals; request 100 with result
     * 101 sends without them. Every other pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_CHOOSE_FILES) {
                startSending(true);
            }
        } else {
            if (requestCode == 100 && resultCode == 101) {
                startSending(false);
            }


        }
    }

    /**
     * super is not called, so back always goes through showExitDialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Applies the box's new state to its whole category. App uses fileList, photo uses
     * selectedFiles, video uses transferFiles and music uses receivedFiles, the same lists
     * onFileListLoaded fills. The presenter then recomputes the total, which comes back through
     * onTotalSizeText.
     */
    @OnClick({R.id.app_cb, R.id.photo_cb, R.id.video_cb, R.id.music_cb})
    public void onCheckBoxClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        List<FileInfo> infos;
        switch (v.getId()) {
            case R.id.app_cb:
                infos = AppContext.getInstance().fileList;
                for (FileInfo fileInfo : infos) {
                    if (checked) {
                        AppContext.getInstance().addFileInfo(fileInfo);
                    } else {
                        AppContext.getInstance().removeFileInfo(fileInfo);
                    }
                }
                break;
            case R.id.photo_cb:
                infos = AppContext.getInstance().selectedFiles;
                for (FileInfo fileInfo : infos) {
                    if (checked) {
                        AppContext.getInstance().addFileInfo(fileInfo);
                    } else {
                        AppContext.getInstance().removeFileInfo(fileInfo);
                    }
                }
                break;
            case R.id.video_cb:
                infos = AppContext.getInstance().transferFiles;
                for (FileInfo fileInfo : infos) {
                    if (checked) {
                        AppContext.getInstance().addFileInfo(fileInfo);
                    } else {
                        AppContext.getInstance().removeFileInfo(fileInfo);
                    }
                }
                break;
            case R.id.music_cb:
                infos = AppContext.getInstance().receivedFiles;
                for (FileInfo fileInfo : infos) {
                    if (checked) {
                        AppContext.getInstance().addFileInfo(fileInfo);
                    } else {
                        AppContext.getInstance().removeFileInfo(fileInfo);
                    }
                }
                break;
        }
        presenter.updateTotalSize(mContactCb.isChecked());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();


    }


    /**
     * Disposes a pending permission request so its callback cannot reach a destroyed activity, and
     * unregisters from the EventBus that init registered with. In server mode it also stops the
     * service passed as "apIntent", if there is one.
     */
    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        if (!isClient) {
            Intent serviceIntent = getIntent().getParcelableExtra("apIntent");
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
        }
        super.onDestroy();
    }


    /**
     * When canChooseFiles is true, a row opens the chooser with its type code; otherwise it
     * toggles the checkbox, but only once the row's spinner is GONE, meaning its list has loaded.
     * The contacts row always toggles, which fires onContactCheckChanged. The send row clears
     * mSendTv's listener and sends with totals.
     */
    @OnClick({R.id.app_view, R.id.photo_view, R.id.contact_view, R.id.music_view, R.id.video_view, R.id.send_view})
    public void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.photo_view:
                if (this.canChooseFiles) {
                    chooseFiles(AppContext.getInstance().selectedFiles, 2);
                } else {
                    if (mPhotoPb.getVisibility() == View.GONE) {
                        mPhotoCb.performClick();
                        onCheckBoxClick(mPhotoCb);
                    }

                }
                break;
            case R.id.app_view:
                if (this.canChooseFiles) {
                    chooseFiles(AppContext.getInstance().fileList, 1);
                } else {
                    if (mAppPb.getVisibility() == View.GONE) {
                        mAppCb.performClick();
                        onCheckBoxClick(mAppCb);
                    }

                }
                break;
            case R.id.video_view:
                if (this.canChooseFiles) {
                    chooseFiles(AppContext.getInstance().transferFiles, 4);
                } else {
                    if (mVideoPb.getVisibility() == View.GONE) {
                        mVideoCb.performClick();
                        onCheckBoxClick(mVideoCb);
                    }

                }
                break;
            case R.id.music_view:
                if (this.canChooseFiles) {
                    chooseFiles(AppContext.getInstance().receivedFiles, 3);
                } else {
                    if (mMusicPb.getVisibility() == View.GONE) {
                        mMusicCb.performClick();
                        onCheckBoxClick(mMusicCb);
                    }

                }
                break;
            case R.id.contact_view:
                if (mContactPb.getVisibility() == View.GONE) {
                    mContactCb.performClick();
                }

                break;
            case R.id.send_view:
                mSendTv.setOnClickListener(null);
                startSending(true);
                break;
        }


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread. Each box is checked when its category has anything selected, and
     * the total is then recomputed. setChecked does not fire the click handler, so
     * onCheckBoxClick's add and remove do not run from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(SelectedFilesUpdate event) {
        switch (event.selectedType) {
            case 3:
                mMusicCb.setChecked(event.selectedSize > 0);
                break;
            case 2:
                mPhotoCb.setChecked(event.selectedSize > 0);
                break;
            case 4:
                mVideoCb.setChecked(event.selectedSize > 0);
                break;
            case 1:
                mAppCb.setChecked(event.selectedSize > 0);
                break;
            default:
                break;

        }
        presenter.updateTotalSize(mContactCb.isChecked());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Above 60 the value is divided by 60 and shown with speed_format1; otherwise it is shown as
     * is with speed_format2. For example, 150 shows "2" (integer division) and 45 shows "45".
     */
    @Override
    public void onProgress(String curFileName, long speed) {
        if (speed > 60) {
            mSpeedTv.setText(curFileName + String.format(getString(R.string.speed_format1), (speed / 60) + ""));
        } else {
            mSpeedTv.setText(curFileName + String.format(getString(R.string.speed_format2), speed + ""));
        }
    }

    /**
     * Uses long integer division; for example, 3,500 of 10,000 gives 35. The text is capped at 100
     * but the bar gets the raw percent. The adapter is refreshed on every call, even when the
     * percent has not changed.
     */
    @Override
    public void progress(long progress) {
        speedCalculator.calculate(progress, totalSize);
        long percent = progress * 100 / totalSize;
        if (percent != lastProgress) {
            mSizeTv.setText(percent > 100 ? 100 + "" : percent + "");
            lastProgress = percent;
            mProgressBar.setProgress((int) percent);
        }
        transAdapter.notifyDataSetChanged();
    }

    /**
     * All three views lead to the same exit confirmation.
     */
    @OnClick({R.id.cancel_tv, R.id.back_tv, R.id.disconnect_tv})
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_tv) {
            showExitDialog();
        } else if (id == R.id.back_tv) {
            showExitDialog();
        } else if (id == R.id.disconnect_tv) {
            showExitDialog();
        }
    }

    /**
     * Replaces the matching AppContext list rather than appending, so a repeated load does not
     * duplicate entries. It then shows the count and info text, hides the spinner and enables the
     * checkbox. Any other type code fills sentFiles and enables the contacts checkbox.
     */
    @Override
    public void onFileListLoaded(ArrayList<FileInfo> fileList, String infoText, int fileType) {
        if (fileType == 1) {
            mAppCb.setEnabled(true);
            AppContext.getInstance().fileList.clear();
            AppContext.getInstance().fileList.addAll(fileList);
            mAppInfoTv.setText(infoText);
            mAppNumTv.setText("" + fileList.size() + getString(R.string.unit));
            mAppInfoTv.setVisibility(View.VISIBLE);
            mAppPb.setVisibility(View.GONE);
        } else if (fileType == 2) {
            mPhotoCb.setEnabled(true);
            AppContext.getInstance().selectedFiles.clear();
            AppContext.getInstance().selectedFiles.addAll(fileList);
            mPhotoInfoTv.setText(infoText);
            mPhotoNumTv.setText("" + fileList.size() + getString(R.string.unit));
            mPhotoInfoTv.setVisibility(View.VISIBLE);
            mPhotoPb.setVisibility(View.GONE);
        } else if (fileType == 4) {
            mVideoCb.setEnabled(true);
            AppContext.getInstance().transferFiles.clear();
            AppContext.getInstance().transferFiles.addAll(fileList);
            mVideoInfoTv.setText(infoText);
            mVideoNumTv.setText("" + fileList.size() + getString(R.string.unit));
            mVideoInfoTv.setVisibility(View.VISIBLE);
            mVideoPb.setVisibility(View.GONE);
        } else if (fileType == 3) {
            mMusicCb.setEnabled(true);
            AppContext.getInstance().receivedFiles.clear();
            AppContext.getInstance().receivedFiles.addAll(fileList);
            mMusicInfoTv.setText(infoText);
            mMusicNumTv.setText("" + fileList.size() + getString(R.string.unit));
            mMusicInfoTv.setVisibility(View.VISIBLE);
            mMusicPb.setVisibility(View.GONE);
        } else {
            mContactCb.setEnabled(true);
            AppContext.getInstance().sentFiles.clear();
            AppContext.getInstance().sentFiles.addAll(fileList);
        }

    }

    @Override
    public void showFiles(List<FileInfo> files, int type) {
        // Passes the files and type straight to the presenter's send confirmation.
        presenter.showSendConfirm(files, type);
    }

    @Override
    public boolean isClientMode() {
        return isClient;
    }

    /**
     * Hides the send button when no file is selected and contacts add nothing (unchecked, null or
     * empty). The shown count adds 1 for checked contacts; for example, 3 files with contacts
     * checked shows "4".
     */
    @Override
    public void onTotalSizeText(String totalSize) {
        this.totalSizeText = totalSize;
        boolean nothingToSend = AppContext.getInstance().fileInfoMap.size() == 0 && (!mContactCb.isChecked() || contacts == null || contacts.size() == 0);
        setSendButtonVisibility(nothingToSend ? View.GONE : View.VISIBLE);
        int size = AppContext.getInstance().fileInfoMap.size();
        updateSendInfo(size + (mContactCb.isChecked() ? 1 : 0) + "", totalSize);
    }

    /**
     * Element 0 equal to "ios" picks the iOS icon, and element 1 is the name shown and kept for
     * the exit dialog.
     */
    @Override
    public void onDeviceInfo(String[] deviceInfo) {
        mOtherDeviceTv.setText(otherDeviceName = deviceInfo[1]);
        mOtherDeviceIv.setImageResource(deviceInfo[0].equals("ios") ? R.drawable.img_ios : R.drawable.img_android);
    }

    @Override
    public void hideProgress() {
        //do nothing
    }

    @Override
    public void showLoading() {
        //do nothing
    }

    @Override
    public void hideLoading() {
        //do nothing
    }

    /**
     * Returns the activity itself for the presenter and helpers.
     */
    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
