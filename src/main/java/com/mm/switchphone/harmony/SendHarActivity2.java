/*
 * Connects over TCP to the address passed in the Intent, loads the photo, video and music lists,
 * lets the user pick files, and then streams the chosen files to the other device. A checkbox adds
 * or removes a whole category in the shared AppContext selection map, and a row tap opens the
 * chooser screen. Each send runs in a fixed order: send collects the files, sendFiles sends a
 * "total:" count and then a "fileList:" JSON array, sendNextFile walks the list, and sendFileData
 * streams one file in chunks. Background threads and the UI thread share selectedFiles,
 * currentFileIndex, mTotalSentBytes and currentDeviceRecord. A DeviceRecord saved when sending
 * starts is later marked completed or not, and a full send also adds one FileDetails row per file.
 */
package com.mm.switchphone.harmony;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.event.ClearAllSelected;
import com.mm.switchphone.event.SelectedFilesUpdate;
import com.mm.switchphone.event.UpdateSelectedNum;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.switchPhone.adapter.TransAdapter;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;
import com.mm.switchphone.modules.switchPhone.presenter.CalculatePresenter;
import com.mm.switchphone.modules.switchPhone.ui.ChooseFileToSendActivity;
import com.mm.switchphone.modules.switchPhone.ui.TransmitActivity;
import com.mm.switchphone.modules.switchPhone.view.CalculateView;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.presenter.FilePresenter;
import com.mm.switchphone.modules.transmit.view.FileView;
import unnamed.AnimationUtils;
import unnamed.FileUtils;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import unnamed.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestDisposable;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import unnamed.PermissionRequest;
import org.greenrobot.eventbus.Subscribe;
import kotlin.Unit;

/**
 * 发送文件Activity2
 * 功能：
 * 1. 选择文件（照片、音乐、视频）
 * 2. 连接到Harmony设备
 * 3. 发送文件
 * 4. 显示传输进度
 * 5. 保存传输历史记录
 */
public class SendHarActivity2 extends BaseActivity<SendPresenter2> implements SendView2, FileView, CalculateView {

    /**
     * Request code for the chooser screen; onActivityResult starts a send only when that screen
     * returns RESULT_SEND.
     */
    private static final int REQUEST_SEND_FILE = 0;
    /**
     * Result code the chooser returns to ask for an immediate send. It is public and not final, so
     * other code can read or reassign it.
     */
    public static int RESULT_SEND = 1;
    public static int RESULT_NOT_SEND = 2;

    @BindView(R.id.lock_iv)
    public ImageView mLockIv;
    @BindView(R.id.disconnect_tv)
    public TextView mDisconnectTv;
    @BindView(R.id.device_info_view)
    public View mDeviceInfoView;
    @BindView(R.id.title_tv)
    public TextView mTitleTv;
    @BindView(R.id.music_view)
    public View mMusicView;
    @BindView(R.id.music_cb)
    public CheckBox mMusicCb;
    @BindView(R.id.music_info_tv)
    public TextView mMusicInfoTv;
    @BindView(R.id.music_num_tv)
    public TextView mMusicNumTv;
    @BindView(R.id.music_pb)
    public ProgressBar mMusicPb;
    @BindView(R.id.recyclerview_layout)
    public View mRecyclerviewLayout;
    @BindView(R.id.size_ll)
    public View mSizeView;
    @BindView(R.id.the_other_device_tv)
    public TextView mOtherDeviceTv;
    @BindView(R.id.my_device_tv)
    public TextView mMyDeviceTv;
    @BindView(R.id.the_other_device_iv)
    public ImageView mOtherDeviceIv;
    @BindView(R.id.transmiting_iv)
    public ImageView mTransmitingIv;
    @BindView(R.id.speed_tv)
    public TextView mSpeedTv;
    @BindView(R.id.send_info)
    public TextView mSendInfoTv;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.tip)
    public TextView mTip;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.finished_view)
    public View mFinishedView;
    @BindView(R.id.sending_tv)
    public TextView mSendingTv;
    @BindView(R.id.sending_file_name)
    public TextView mSendingFileNameTv;
    @BindView(R.id.size_tv)
    public TextView mSizeTv;
    @BindView(R.id.size_unit_tv)
    public TextView mSizeUnitTv;
    @BindView(R.id.file_view)
    public View mFileView;
    @BindView(R.id.send_tv)
    public TextView mSendTv;
    @BindView(R.id.photo_cb)
    public CheckBox mPhotoCb;
    @BindView(R.id.photo_info_tv)
    public TextView mPhotoInfoTv;
    @BindView(R.id.photo_num_tv)
    public TextView mPhotoNumTv;
    @BindView(R.id.photo_pb)
    public ProgressBar mPhotoPb;
    @BindView(R.id.video_cb)
    public CheckBox mVideoCb;
    @BindView(R.id.video_info_tv)
    public TextView mVideoInfoTv;
    @BindView(R.id.video_num_tv)
    public TextView mVideoNumTv;
    @BindView(R.id.video_pb)
    public ProgressBar mVideoPb;
    @BindView(R.id.send_iv)
    public ImageView mSendView;

    private final List<FileInfo> mFileInfos = new ArrayList<>();
    private TransAdapter mAdapter;
    private final Stack<FileInfo> stacks = new Stack();
    private ArrayList<PhoneBook> mContactsLists;
    private boolean mIsClient;
    private CalculatePresenter mCalculatePresenter;
    private RequestDisposable mDisposable;
    private FilePresenter mFilePresenter;
    private boolean mExited;
    /**
     * Formatted total size of the selection, shown in the summary line and in the "send completed"
     * text.
     */
    private String mAllSendSize;
    /**
     * Number of files that exist on disk at the start of a send.
     */
    private int mSendSize;
    /**
     * Total that progress() divides by; it is set by onSendFileReady.
     */
    private long mSenFilesSize = 0;
    private long mProgress;
    /**
     * While true, tapping a category row opens the chooser; when false, the tap toggles that
     * category's checkbox instead.
     */
    private boolean mCanChooseDivFile = true;
    private long mSize = 0;
    /**
     * Set by disconnect(). Once set, send refuses to start and the back action finishes without
     * asking.
     */
    private boolean mDisconnected;

    // TCP客户端对象
    private TcpClient tcpClient;
    
    // 选中的文件列表
    private ArrayList<File> selectedFiles = new ArrayList<>();
    
    // 当前发送的文件索引
    private int currentFileIndex = 0;
    
    // 发送状态
    private boolean isSending = false;
    
    // 总发送字节数
    private long mTotalSentBytes = 0;
    /**
     * Sum of the lengths of the files collected by send; it is the denominator of the overall
     * percent in updateProgress.
     */
    private long mTotalFileSize = 0;
    
    // 对方设备名称（Harmony设备）
    private String mOtherName = "Harmony设备";
    
    // 设备连接记录
    private DeviceRecord currentDeviceRecord;
    
    // 要连接的IP地址（从Intent获取）
    private String ipAddress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mTitleTv.setText(R.string.select_files);
        // The "isClient" extra defaults to true; onDestroy stops the "apIntent" service only when
        // it is false. The target address comes from the "IP_ADDRESS" extra, and connectToDevice
        // checks it below.
        mIsClient = getIntent().getBooleanExtra("isClient", true);
        String deviceName = Build.MODEL;
        mMyDeviceTv.setText(deviceName);
        
        // 从Intent获取要连接的IP地址
        ipAddress = getIntent().getStringExtra("IP_ADDRESS");
        
        // 初始化发送动画
        Glide.with(this).load(R.drawable.ic_transmiting).centerCrop().into(mTransmitingIv);
        
        // 设置UI样式
        mLockIv.setColorFilter(Color.parseColor("#B9CAEB"));
        mOtherDeviceTv.setText(mOtherName); // Harmony设备名称
        mOtherDeviceIv.setImageResource(R.drawable.ic_ios_red); // 使用苹果图标，可根据需要更换为其他图标
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCalculatePresenter = new CalculatePresenter(this);
        // Registration lets onSelectedUpdate receive SelectedFilesUpdate events on the main
        // thread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mFilePresenter = new FilePresenter(this);
        // Starts the summary line at zero items and zero bytes before any category has loaded.
        setSendInfoText("0", "0B");
        
        // 自动连接到Harmony设备
        connectToDevice();

        // back_iv is also bound in onViewClick; both paths lead to the same confirmation dialog.
        findViewById(R.id.back_iv).setOnClickListener(view -> showDisconnectDialog());
    }
    
    /**
     * 连接到Harmony设备
     */
    private void connectToDevice() {
        // 使用从Intent获取的IP地址
        if (ipAddress == null || ipAddress.isEmpty()) {
            // 没有传入IP地址，提示错误并关闭页面
            ToastUtils.showShortToast(this, "无效的IP地址");
            // With no address there is nothing to connect to, so the screen closes at once.
            finish();
            return;
        }
        
        // Each connect replaces tcpClient with a new client. The three callbacks handle success,
        // failure and later disconnection, and each switches to the UI thread before touching
        // views.
        tcpClient = new TcpClient();
        tcpClient.connect(ipAddress, () -> {
            runOnUiThread(() -> {
                // 连接成功，检查权限并加载文件
                if (getIntent().getBooleanExtra("packed", false)) {
                    // In "packed" mode the selection already sits in AppContext, so sending starts
                    // straight after connecting without loading lists or checking permissions.
                    send(false);
                } else {
                    // 检查权限（使用传统方式兼容所有Android版本）
                    boolean hasPermission = false;
                    // From Android 13 on, any one of the three media-read permissions is enough to
                    // load the lists; older versions need READ_EXTERNAL_STORAGE.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        // Android 13+ 检查新权限
                        hasPermission = ContextCompat.checkSelfPermission(getContext(), 
                            android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getContext(), 
                            android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getContext(), 
                            android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
                        if (!hasPermission) {
                            showPermissionDialog();
                        } else {
                            getData();
                        }
                    } else {
                        // Android 12-及以下检查旧权限
                        hasPermission = ContextCompat.checkSelfPermission(getContext(), 
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (!hasPermission) {
                            showPermissionDialog();
                        } else {
                            getData();
                        }
                    }
                }
            });
            // The callbacks are Kotlin function types, so each lambda has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        }, error -> {
            runOnUiThread(() -> {
                ToastUtils.showShortToast(SendHarActivity2.this, "连接失败: " + error);
                // A failed connect closes the screen; finish() also clears the shared selection.
                finish();
            });
            return Unit.INSTANCE;
        }, () -> {
            // 连接断开
            runOnUiThread(() -> {
                // Only a toast appears here; mDisconnected is set only through disconnect(), so
                // send can still be attempted afterwards.
                ToastUtils.showShortToast(SendHarActivity2.this, "已断开连接");
            });
            return Unit.INSTANCE;
        });
    }
    
    /**
     * 重新连接到Harmony设备（用于发送中断后重连）
     */
    private void connectToDeviceWithReconnect() {
        if (ipAddress == null || ipAddress.isEmpty()) {
            ToastUtils.showShortToast(this, "无效的IP地址");
            finish();
            return;
        }
        
        // Used when sending finds the link closed. On success it calls sendFiles, which resets
        // currentFileIndex to 0, so the whole list is resent, not just the rest.
        tcpClient = new TcpClient();
        tcpClient.connect(ipAddress, () -> {
            runOnUiThread(() -> {
                // 重连成功，重新发送文件（从第一个文件开始）
                sendFiles();
            });
            return Unit.INSTANCE;
        }, error -> {
            runOnUiThread(() -> {
                ToastUtils.showShortToast(SendHarActivity2.this, "连接失败: " + error);
                finish();
            });
            return Unit.INSTANCE;
        }, () -> {
            // 连接断开
            runOnUiThread(() -> {
                ToastUtils.showShortToast(SendHarActivity2.this, "已断开连接");
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Loads the category lists off the UI thread. Type codes 2, 4 and 3 are the photo, video and
     * music cases in updatePerSize; type 1 falls into that method's else branch and fills
     * AppContext.fileList. An exception in one call skips the calls after it.
     */
    private void getData() {
        new Thread(() -> {
            try {
                mFilePresenter.getData(this, 1, true);
                mFilePresenter.getData(this, 2, true);
                mFilePresenter.getData(this, 4, true);
                mFilePresenter.getData(this, 3, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * dataList is used only to skip the chooser when a category is empty; the bundle carries only
     * the type code.
     */
    private <T> void chooseFiles(ArrayList<T> dataList, int type) {
        Bundle bundle = new Bundle();
        if (dataList.size() == 0) {
            return;
        }
        bundle.putInt("type", type);
        startActivityForResult(ChooseFileToSendActivity.class, bundle, REQUEST_SEND_FILE);
    }

    /**
     * Builds the summary as the "selected" label, the count in the accent colour, the
     * "selected_size" label, then the size in the accent colour. For example, ("3", "12.5MB")
     * shows both values highlighted between the two labels.
     */
    private void setSendInfoText(String count, String size) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.selected));
        SpannableString _count = new SpannableString(count);
        _count.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0,
                _count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(_count);
        ssb.append(getString(R.string.selected_size));
        SpannableString _size = new SpannableString(size);
        _size.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0,
                _size.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(_size);
        mSendInfoTv.setText(ssb);
    }

    /**
     * The scale animation plays only when the button goes from GONE to shown. VISIBLE to VISIBLE
     * does not animate, and neither does hiding it.
     */
    private void updateSendViewVisibility(int visibility) {
        int vi = mSendView.getVisibility();
        mSendView.setVisibility(visibility);
        if (vi != visibility && vi == View.GONE) {
            AnimationUtils.animateScale(mSendView, 0.4f, 300);
        }
    }

    /**
     * All three controls lead to the disconnect confirmation, not straight to finish().
     */
    @OnClick({R.id.back_iv, R.id.cancel_tv, R.id.disconnect_tv})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
            case R.id.cancel_tv:
            case R.id.disconnect_tv:
                showDisconnectDialog();
                break;
        }
    }


    /**
     * Bottom-anchored dialog with a transparent window background that explains the storage
     * permission. Confirm starts the system request and keeps the disposable so onDestroy can
     * dispose it; exceptions from the request are ignored.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = View.inflate(this, R.layout.alert_dialog_store, null);
        TextView tv = layout.findViewById(R.id.title_text);
        tv.setText("存储权限: " + "\u4EE5\u4FBF\u7528\u6237\u8BBF\u95EE\u8BBE\u5907\u6587\u4EF6\u6570\u636E\u3002");
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        layout.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            dialog.dismiss();
            try {
                mDisposable = askForContactsPermissons();
            } catch (Exception e) {
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // The back key records the current time under "key_read_phone_contact" and dismisses
        // without requesting. Returning false leaves the key event to default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", System.currentTimeMillis());
                dialog1.dismiss();
            }

            return false;
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Presenter behind presenter.calculateSize and calculatePerSize; this screen is passed in as
     * its view.
     */
    @Override
    public SendPresenter2 createPresenter() {
        return new SendPresenter2(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_har2;
    }


    @Override
    public void showProgressBar() {

    }

    @Override
    public void hideProgressBar() {

    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public boolean isClient() {
        return mIsClient;
    }


    /**
     * Only stores the contact list; this screen does not display it.
     */
    @Override
    public void updateContacts(ArrayList<PhoneBook> phoneBooks, String contactFileSize) {
        mContactsLists = phoneBooks;
    }

    /**
     * send_iv loses no listener here. The listener cleared is mSendTv's, which allSenFinish later
     * relabels to "history".
     */
    @OnClick({R.id.send_iv, R.id.music_view, R.id.photo_view, R.id.video_view})
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.send_iv:
                mSendTv.setOnClickListener(null);
                send(true);
                break;
            case R.id.music_view:
                if (mCanChooseDivFile) {
                    // In updatePerSize, AppContext receivedFiles holds the music list,
                    // selectedFiles the photos and transferFiles the videos, matching type codes
                    // 3, 2 and 4.
                    chooseFiles(AppContext.getInstance().receivedFiles, 3);
                } else {
                    // The category can be toggled only after its loading bar has been hidden by
                    // updatePerSize. performClick flips the box, then onCheckBoxClick applies the
                    // new state to the selection.
                    if (mMusicPb.getVisibility() == View.GONE) {
                        mMusicCb.performClick();
                        onCheckBoxClick(mMusicCb);
                    }
                }
                break;
            case R.id.photo_view:
                if (mCanChooseDivFile) {
                    chooseFiles(AppContext.getInstance().selectedFiles, 2);
                } else {
                    if (mPhotoPb.getVisibility() == View.GONE) {
                        mPhotoCb.performClick();
                        onCheckBoxClick(mPhotoCb);
                    }
                }
                break;
            case R.id.video_view:
                if (mCanChooseDivFile) {
                    chooseFiles(AppContext.getInstance().transferFiles, 4);
                } else {
                    if (mVideoPb.getVisibility() == View.GONE) {
                        mVideoCb.performClick();
                        onCheckBoxClick(mVideoCb);
                    }
                }
                break;
        }
    }

    /**
     * Applies the box's current state to every file of its category: checked adds each one to the
     * AppContext selection, unchecked removes each one. Afterwards the presenter is asked to
     * recompute the selection size, which updateSize displays.
     */
    @OnClick({R.id.photo_cb, R.id.video_cb, R.id.music_cb})
    public void onCheckBoxClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.music_cb:
                for (FileInfo fileInfo : AppContext.getInstance().receivedFiles) {
                    if (checked)
                        AppContext.getInstance().addFileInfo(fileInfo);
                    else
                        AppContext.getInstance().removeFileInfo(fileInfo);
                }
                break;
            case R.id.photo_cb:
                for (FileInfo fileInfo : AppContext.getInstance().selectedFiles) {
                    if (checked)
                        AppContext.getInstance().addFileInfo(fileInfo);
                    else
                        AppContext.getInstance().removeFileInfo(fileInfo);
                }
                break;
            case R.id.video_cb:
                for (FileInfo fileInfo : AppContext.getInstance().transferFiles) {
                    if (checked)
                        AppContext.getInstance().addFileInfo(fileInfo);
                    else
                        AppContext.getInstance().removeFileInfo(fileInfo);
                }
                break;
        }
        presenter.calculateSize(false);
    }

    /**
     * Mirrors selections made in the chooser back onto the checkboxes. A category counts as
     * checked when its selectedSize is above 0. Other types change no box, but the size is still
     * recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(SelectedFilesUpdate update) {
        boolean isSelected = true;
        switch (update.selectedType) {
            case 2:
                isSelected = update.selectedSize > 0;
                mPhotoCb.setChecked(isSelected);
                break;
            case 4:
                isSelected = update.selectedSize > 0;
                mVideoCb.setChecked(isSelected);
                break;
            case 3:
                isSelected = update.selectedSize > 0;
                mMusicCb.setChecked(isSelected);
                break;
        }
        presenter.calculateSize(false);
    }


    /**
     * Stores the byte total that progress() divides by and switches to the progress layout.
     */
    @Override
    public void onSendFileReady(long totalSize) {
        mRecyclerView.setVisibility(View.VISIBLE);
        this.mSenFilesSize = totalSize;
        mSizeTv.setText("0");
        mSizeUnitTv.setText("%");
        mFileView.setVisibility(View.INVISIBLE);  // 使用INVISIBLE，不影响布局
        mTip.setVisibility(View.GONE);
        mDeviceInfoView.setVisibility(View.VISIBLE);

    }

    /**
     * Values above 60 are shown in whole minutes by integer division, so 150 gives "2"; 60 or less
     * is shown as is with the other string.
     */
    @Override
    public void updateSpeed(String speed, long time) {
        if (time > 60) {
            mSpeedTv.setText(speed + String.format(getString(R.string.remaining_time_about_min),
                    time / 60 + ""));
        } else {
            mSpeedTv.setText(speed + String.format(getString(R.string.remaining_time_about), time + ""));
        }
    }

    @Override
    public void progress(long bytes) {
        // 更新发送进度
        mCalculatePresenter.calculateSpeed(bytes, mSenFilesSize);
        // Percent of the total from onSendFileReady; for example, 512 of 2048 bytes gives 25. The
        // views change only when the whole percent changes. The label is capped at "100" but the
        // bar receives the raw value.
        long percent = bytes * 100 / mSenFilesSize;
        if (percent != mProgress) {
            mSizeTv.setText(percent > 100 ? "100" : percent + "");
            mProgress = percent;
            mProgressBar.setProgress((int) percent);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The send button shows only while the selection map is non-empty, and the count shown is the
     * map's size.
     */
    @Override
    public void updateSize(String size) {
        mAllSendSize = size;
        updateSendViewVisibility(AppContext.getInstance().fileInfoMap.size() == 0 ? View.GONE : View.VISIBLE);
        setSendInfoText(AppContext.getInstance().fileInfoMap.size() + "", size);
    }

    /**
     * Expects at least two entries. Only the exact string "ios" selects the iOS icon; any other
     * type selects the Android icon.
     */
    @Override
    public void updateReceiveName(String[] names) {
        // names[0]是设备类型，names[1]是设备名称
        mOtherName = names[1];
        mOtherDeviceTv.setText(mOtherName);
        mOtherDeviceIv.setImageResource(names[0].equals("ios") ?
                R.drawable.ic_ios_red : R.drawable.ic_android_red);
    }

    /**
     * Hands a loaded list to the presenter to compute its size; the result comes back through
     * updatePerSize with the same type.
     */
    @Override
    public void setAdapter(List<FileInfo> list, int type) {
        presenter.calculatePerSize(list, type);
    }


    @Override
    public void sendFail() {

    }

    @Override
    public void setSendList(List<FileInfo> sendList) {

    }

    /**
     * Replaces the shared AppContext list for the category with the freshly loaded one, enables
     * its checkbox and shows size and count. It also hides the loading bar, which is what
     * onItemClick checks before toggling. Any other type replaces AppContext.fileList.
     */
    @Override
    public void updatePerSize(ArrayList<FileInfo> list, String size, int type) {
        if (type == 2) {
            mPhotoCb.setEnabled(true);
            AppContext.getInstance().selectedFiles.clear();
            AppContext.getInstance().selectedFiles.addAll(list);
            mPhotoInfoTv.setText(size);
            mPhotoNumTv.setText(list.size() + getString(R.string.items));
            mPhotoInfoTv.setVisibility(View.VISIBLE);
            mPhotoPb.setVisibility(View.GONE);
        } else if (type == 4) {
            mVideoCb.setEnabled(true);
            AppContext.getInstance().transferFiles.clear();
            AppContext.getInstance().transferFiles.addAll(list);
            mVideoInfoTv.setText(size);
            mVideoNumTv.setText(list.size() + getString(R.string.items));
            mVideoInfoTv.setVisibility(View.VISIBLE);
            mVideoPb.setVisibility(View.GONE);
        } else if (type == 3) {
            mMusicCb.setEnabled(true);
            AppContext.getInstance().receivedFiles.clear();
            AppContext.getInstance().receivedFiles.addAll(list);
            mMusicInfoTv.setText(size);
            mMusicNumTv.setText(list.size() + getString(R.string.items));
            mMusicInfoTv.setVisibility(View.VISIBLE);
            mMusicPb.setVisibility(View.GONE);
        } else {
            AppContext.getInstance().fileList.clear();
            AppContext.getInstance().fileList.addAll(list);
        }
    }

    /**
     * Switches the screen to its finished state. In "packed" mode it also clears the shared
     * selection and turns the disconnect label into a "select files" link to TransmitActivity,
     * request 100. onActivityResult sends again when that screen returns 101.
     */
    @Override
    public void allSenFinish(String message) {
        mTransmitingIv.setVisibility(View.INVISIBLE);  // 动画永久隐藏
        mLockIv.setVisibility(View.VISIBLE);  // 显示完成图标
        mSizeTv.setText("100");
        mSizeTv.setVisibility(View.GONE);  // 传输的size数字消失
        mSizeUnitTv.setVisibility(View.GONE);  // %消失
        mSpeedTv.setText(getString(R.string.complete));
        setTitle(getString(R.string.complete));
        mTip.setVisibility(View.GONE);
        mFileView.setVisibility(View.INVISIBLE);  // 使用INVISIBLE，不影响布局
        mSendTv.setText(getString(R.string.history));

        if (getIntent().getBooleanExtra("packed", false)) {
            AppContext.getInstance().clearFileInfos();
            mDisconnectTv.setText(getString(R.string.select_files));
            mDisconnectTv.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), TransmitActivity.class), 100));
        } else {
            mDisconnectTv.setVisibility(View.GONE);
        }

        mSendTv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // 显示 发送完成
        mSendingTv.setText(mAllSendSize + getString(R.string.send_completed));
    }

    /**
     * Releases what init and showPermissionDialog acquired: the pending permission request, the
     * EventBus registration and the TCP client. A non-client also stops the service passed as
     * "apIntent".
     */
    @Override
    public void onDestroy() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        // Leaving the screen ends the connection, so the receiver is free for the next sender.
        if (tcpClient != null) {
            tcpClient.disconnect();
        }
        if (!mIsClient) {
            Intent intent = getIntent().getParcelableExtra("apIntent");
            if (intent != null)
                stopService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chooser (REQUEST_SEND_FILE) returning RESULT_SEND starts a send. Request 100 from
     * TransmitActivity returning 101 starts a send with the refreshed selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEND_FILE) {
            if (resultCode == RESULT_SEND) {
                send(true);
            }
        } else if (requestCode == 100) {
            if (resultCode == 101) {
                send(false);
            }
        }
    }

    /**
     * May be called off the UI thread, so view changes are posted. The flag is set even after
     * exit, but the UI is touched only while mExited is false. Afterwards the disconnect label
     * simply closes the screen.
     */
    @Override
    public void disconnect() {
        mDisconnected = true;
        if (!mExited) {
            runOnUiThread(() -> {
                setTitle(getString(R.string.disconnected_short));
                mDisconnectTv.setText(getString(R.string.disconnected_short));
                mDisconnectTv.setOnClickListener(v -> finish());
                ToastUtils.showLongToast(getContext(), getResources().getString(R.string.disconnected));
            });
        }
    }

    /**
     * Once disconnected there is nothing to confirm, so the screen closes directly. An empty
     * device name is formatted as "" in the message.
     */
    private void showDisconnectDialog() {
        if (mDisconnected) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String name = mOtherName;
        if (TextUtils.isEmpty(mOtherName))
            name = "";
        builder.setMessage(String.format(getString(R.string.disconnect_from), name));
        builder.setTitle(getString(R.string.app_name));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> finish());
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        showDisconnectDialog();
    }

    /**
     * Each call, including those from error paths, clears the shared AppContext selection and
     * posts ClearAllSelected and UpdateSelectedNum(0, -1) so other screens reset their counts.
     * mExited then stops disconnect() from touching the UI.
     */
    @Override
    public void finish() {
        super.finish();
        AppContext.getInstance().clearFileInfos();
        EventBus.getDefault().post(new ClearAllSelected());
        EventBus.getDefault().post(new UpdateSelectedNum(0, -1));
        mExited = true;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }

    /**
     * Requests the same permission set that connectToDevice checks. On grant, getData runs after
     * 1000 ms through a Handler bound to the calling thread's looper; a denial does nothing. The
     * returned disposable is stored in mDisposable.
     */
    public RequestDisposable askForContactsPermissons() {
        // Android 13及以上请求媒体读取权限，以下请求存储读取权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return new PermissionRequest(getActivity())
                    .request(
                        android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_MEDIA_VIDEO,
                        android.Manifest.permission.READ_MEDIA_AUDIO
                    )
                    .subscribe(isOk -> {
                if (isOk) {
                    new Handler().postDelayed(SendHarActivity2.this::getData, 1000);
                }
            });
        } else {
            return new PermissionRequest(getActivity())
                    .request(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(isOk -> {
                if (isOk) {
                    new Handler().postDelayed(SendHarActivity2.this::getData, 1000);
                }
            });
        }
    }

    /**
     * 获取文件类型
     * @param fileName 文件名
     * @return 文件类型（2=图片, 3=音频, 4=视频, 1=apk, 文档及其他=5）
     */
    private int getFileType(String fileName) {
        String extension = "";
        // Only the text after the last dot is compared, in lower case. "IMG.JPG" gives "jpg" and
        // type 2; "a.tar.gz" gives "gz" and type 5. A name without a dot keeps an empty extension
        // and also gives 5.
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex != -1) {
            extension = fileName.substring(dotIndex + 1).toLowerCase();
        }
        
        // 根据文件扩展名判断类型
        if ("jpg".equals(extension) || "jpeg".equals(extension) || 
            "png".equals(extension) || "gif".equals(extension) || 
            "bmp".equals(extension) || "webp".equals(extension)) {
            return 2; // 图片
        } else if ("mp4".equals(extension) || "mov".equals(extension) || 
                   "avi".equals(extension) || "mkv".equals(extension) || 
                   "3gp".equals(extension)) {
            return 4; // 视频
        } else if ("mp3".equals(extension) || "wav".equals(extension) || 
                   "ogg".equals(extension) || "flac".equals(extension)) {
            return 3; // 音频
        } else if ("txt".equals(extension) || "doc".equals(extension) || 
                   "docx".equals(extension) || "pdf".equals(extension) || 
                   "xls".equals(extension) || "xlsx".equals(extension) || 
                   "ppt".equals(extension) || "pptx".equals(extension)) {
            return 5; // 文档
        } else if ("apk".equals(extension)) {
            return 1; // 应用程序
        } else {
            return 5; // 其他类型
        }
    }

    /**
     * 通过TCP发送所有选中的文件
     */
    private void send(boolean relaunch) {
        // The sending animation is shown before the disconnected check, so it is already visible
        // when that check returns early.
        mTransmitingIv.setVisibility(View.VISIBLE);
        mLockIv.setVisibility(View.INVISIBLE);

        if (mDisconnected) {
            ToastUtils.showLongToast(getContext(), getResources().getString(R.string.disconnected));
            return;
        }

        // From here on the disconnect label asks for confirmation again, replacing any finish-only
        // listener that disconnect() set.
        mDisconnectTv.setText(getString(R.string.disconnect));
        mDisconnectTv.setOnClickListener(v -> showDisconnectDialog());
        
        // 收集所有选中的文件
        selectedFiles.clear();
        // The file list and both byte counters are rebuilt from the current selection on every
        // send.
        mTotalSentBytes = 0;
        mTotalFileSize = 0;
        
        // Map entries whose path no longer exists are skipped. For example, 3 selected files with
        // one deleted gives 2 sent, and only the 2 lengths count toward mTotalFileSize. Iteration
        // order of the map sets the order of sending and of the fileList indexes.
        for (Map.Entry<String, FileInfo> entry : AppContext.getInstance().fileInfoMap.entrySet()) {
            FileInfo fileInfo = entry.getValue();
            String filePath = fileInfo.getFilePath();
            File file = new File(filePath);
            if (file.exists()) {
                selectedFiles.add(file);
                mTotalFileSize += file.length();
            }
        }
        
        // 更新UI
        mAllSendSize = FileUtils.formatFileSize(mTotalFileSize);
        // The plain-text summary here replaces the coloured one from setSendInfoText.
        mSendSize = selectedFiles.size();
        mSendInfoTv.setText(mSendSize + getString(R.string.selected_size) + mAllSendSize);
        mSizeView.setVisibility(View.GONE);
        mSpeedTv.setVisibility(View.VISIBLE);
        mRecyclerviewLayout.setVisibility(View.VISIBLE);
        mSendView.setVisibility(View.GONE);
        mProgressBar.setBackground(null);
        mTitleTv.setText(getString(R.string.tranferring));
        mDisconnectTv.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mSizeTv.setText("0");
        mSizeUnitTv.setText("%");
        mFileView.setVisibility(View.INVISIBLE);
        mTip.setVisibility(View.GONE);
        // The layout now shows the transfer views and hides the selection views before sendFiles
        // runs.
        mDeviceInfoView.setVisibility(View.VISIBLE);
        
        // 开始发送文件
        sendFiles();
    }
    
    /**
     * 发送所有文件
     */
    private void sendFiles() {
        // With no existing files, nothing is sent and the transfer layout stays as send left it.
        if (selectedFiles.isEmpty()) {
            return;
        }
        
        // Without a client this goes through the full connect. That path sends again only in
        // "packed" mode; otherwise it reloads the lists.
        if (tcpClient == null) {
            ToastUtils.showShortToast(this, "连接未初始化");
            connectToDevice();
            return;
        }
        
        // 检查连接状态
        if (!tcpClient.isConnected()) {
            // 连接已断开，尝试重连
            connectToDeviceWithReconnect();
            return;
        }
        
        // Restarting at index 0 and zero bytes means a resend after reconnecting begins again with
        // the first file and an empty progress count.
        isSending = true;
        currentFileIndex = 0;
        mTotalSentBytes = 0;
        
        // 在开始发送前，先创建设备记录
        if (currentDeviceRecord == null) {
            // The record is created only once per screen, on its own thread, so a second send
            // reuses it. It is saved with completed=false and the combined size of the files at
            // that moment; errors are ignored.
            new Thread(() -> {
                try {
                    currentDeviceRecord = new DeviceRecord();
                    currentDeviceRecord.setSender("Harmony设备");
                    currentDeviceRecord.setDate(System.currentTimeMillis());
                    currentDeviceRecord.setType(0);
                    currentDeviceRecord.setPhoneType(0);
                    
                    long totalSize = 0;
                    for (File file : selectedFiles) {
                        totalSize += file.length();
                    }
                    currentDeviceRecord.setSize(formatFileSize(String.valueOf(totalSize)));
                    currentDeviceRecord.setCompleted(false);
                    currentDeviceRecord.save();
                } catch (Exception e) {
                    // 静默处理异常
                }
            }).start();
        }
        
        // 发送文件总数
        String totalMessage = "total:" + selectedFiles.size();
        // First message is "total:" plus the file count, for example "total:2". The file list is
        // built only after that send succeeds. A failure in either message clears isSending and
        // shows nothing to the user.
        tcpClient.sendString(totalMessage, () -> {
            // 发送文件列表信息（命令 fileList:）
            JSONArray fileListArray = new JSONArray();
            // Each entry holds name, size and index, where index is the position in selectedFiles
            // and matches the order sendNextFile streams the files. No header goes between files,
            // so these sizes are the only file boundaries sent.
            for (int i = 0; i < selectedFiles.size(); i++) {
                File file = selectedFiles.get(i);
                try {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("name", file.getName());
                    fileObj.put("size", file.length());
                    fileObj.put("index", i);
                    fileListArray.put(fileObj);
                } catch (JSONException e) {
                    // 忽略单个文件的JSON异常
                }
            }
            String fileListMessage = "fileList:" + fileListArray.toString();
            
            // 延迟后发送文件列表
            try {
                // Blocks whichever thread the TcpClient success callback runs on for one second
                // before the list message goes out.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // After the list is sent, streaming starts 200 ms later on a new thread.
            tcpClient.sendString(fileListMessage, () -> {
                // 延迟后开始发送第一个文件
                new Thread(() -> {
                    try {
                        Thread.sleep(200);
                        sendNextFile();
                    } catch (InterruptedException e) {
                        runOnUiThread(() -> {
                            isSending = false;
                        });
                    }
                }).start();
                return Unit.INSTANCE;
            }, error -> {
                runOnUiThread(() -> {
                    isSending = false;
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }, error -> {
            runOnUiThread(() -> {
                isSending = false;
            });
            return Unit.INSTANCE;
        });
    }
    
    /**
     * 发送下一个文件
     */
    private void sendNextFile() {
        // Reached once the index passes the last file. Completion work runs on the UI thread: the
        // record is marked completed, file details are saved, and the finished layout is shown.
        if (currentFileIndex >= selectedFiles.size()) {
            // 所有文件发送完成
            runOnUiThread(() -> {
                ToastUtils.showShortToast(this, "发送完成");
                // 更新记录状态后保存文件详情
                updateDeviceRecordStatus(true);
                saveAllFileDetailsToHistory(); // 保存所有文件详细信息到历史记录
                allSenFinish("0");
            });
            return;
        }
        
        // 检查连接状态
        if (tcpClient == null || !tcpClient.isConnected()) {
            // A dropped link mid-list marks the record incomplete and reconnects; the reconnect
            // path resends every file from index 0.
            runOnUiThread(() -> {
                ToastUtils.showShortToast(this, "连接已断开，正在重新连接...");
                // 结束当前发送并更新记录状态
                isSending = false;
                updateDeviceRecordStatus(false);
                // 尝试重连
                connectToDeviceWithReconnect();
            });
            return;
        }
        
        File file = selectedFiles.get(currentFileIndex);
        String fileName = file.getName();
        // Copied into a final local for the lambda; for example, index 0 of 3 files shows "1/3".
        final int fileIndex = currentFileIndex;
        
        // 更新UI
        runOnUiThread(() -> {
            mSpeedTv.setText("正在发送 " + (fileIndex + 1) + "/" + selectedFiles.size() + "...");
        });

        
        // 发送文件数据
        new Thread(() -> {
            // Each file goes out on its own thread. On success the index moves on and, after 50 ms
            // on another new thread, sendNextFile calls itself for the next file. This chain ends
            // at the last file or at the first error.
            sendFileData(file, () -> {
                // 文件发送完成，继续发送下一个文件
                currentFileIndex++;
                new Thread(() -> {
                    try {
                        Thread.sleep(50); // 文件之间短暂延迟
                        sendNextFile();
                    } catch (InterruptedException e) {
                        runOnUiThread(() -> {
                            isSending = false;
                            updateDeviceRecordStatus(false);
                        });
                    }
                }).start();
                return Unit.INSTANCE;
            }, error -> {
                runOnUiThread(() -> {
                    // 发送失败，更新记录状态
                    isSending = false;
                    updateDeviceRecordStatus(false);
                });
                return Unit.INSTANCE;
            });
        }).start();
    }
    
    /**
     * 发送文件数据
     */
    private void sendFileData(File file, Function0<Unit> onComplete, Function1<String, Unit> onError) {
        // Reads the file through a 102400-byte buffer and sends each chunk with sendData. Only one
        // chunk is pending at a time, so the buffer is refilled only after the latch for the
        // previous chunk has been released.
        new Thread(() -> {
            try {
                FileInputStream fis = new FileInputStream(file);
                long totalBytesSent = 0;
                int lastProgressPercent = -1;
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] buffer = new byte[102400]; 
                
                try {
                    int bytesRead;
                    // A zero-length file skips the loop and reports completion at once, without
                    // any data or progress update.
                    while ((bytesRead = bis.read(buffer)) != -1) {
                        totalBytesSent += bytesRead;
                        
                        // A full read passes the buffer itself; a shorter final read is copied to
                        // its exact length so no stale bytes are sent.
                        byte[] dataToSend = (bytesRead == buffer.length) ? buffer : 
                            Arrays.copyOf(buffer, bytesRead);
                        
                        // 同步发送数据，等待发送完成（确保所有数据都已发送）
                        final CountDownLatch latch = new CountDownLatch(1);
                        // The latch, error reference and flag carry the outcome of the
                        // asynchronous sendData callbacks back to this reading thread.
                        final AtomicReference<String> errorRef = new AtomicReference<>();
                        final AtomicBoolean success = new AtomicBoolean(false);
                        
                        tcpClient.sendData(dataToSend, () -> {
                            success.set(true);
                            latch.countDown();
                            return Unit.INSTANCE;
                        }, error -> {
                            errorRef.set(error);
                            latch.countDown();
                            return Unit.INSTANCE;
                        });
                        
                        // 等待发送完成
                        latch.await();
                        
                        // An error ends this file at once. The callback from sendNextFile then
                        // clears isSending, and the record is marked incomplete.
                        if (errorRef.get() != null) {
                            onError.invoke(errorRef.get());
                            updateDeviceRecordStatus(false);
                            return;
                        }
                        
                        if (!success.get()) {
                            onError.invoke("发送数据失败");
                            updateDeviceRecordStatus(false);
                            return;
                        }
                        
                        // mTotalSentBytes runs across all files of the send and feeds the overall
                        // percent in updateProgress.
                        mTotalSentBytes += bytesRead;
                        final long finalTotalBytesSent = totalBytesSent;
                        final long finalFileSize = file.length();
                        // Percent of the current file. For a 3,000,000-byte file, chunk 1 gives 3,
                        // chunk 2 gives 6, chunk 3 gives 10 and chunk 4 gives 13.
                        int currentPercent = (int) ((finalTotalBytesSent * 100) / finalFileSize);
                        // A UI update is posted only when the percent has risen more than 5 points
                        // since the last posted value, or hits 100. In the 3,000,000-byte example,
                        // 3 is skipped (-1 to 3 is only 4), 6 is posted, 10 is skipped and 13 is
                        // posted.
                        if (currentPercent - lastProgressPercent > 5 || currentPercent == 100) {
                            runOnUiThread(() -> {
                                updateProgress(finalTotalBytesSent, finalFileSize);
                            });
                            lastProgressPercent = currentPercent;
                        }
                    }
                } finally {
                    // Both streams close before onComplete runs, including when an error returns
                    // from inside the loop.
                    bis.close();
                    fis.close();
                }
                
                // 所有数据已发送
                onComplete.invoke();
            } catch (IOException e) {
                // Each failure passes the exception message, or a fixed text when there is none,
                // to onError and marks the record incomplete.
                onError.invoke(e.getMessage() != null ? e.getMessage() : "读取文件失败");
                updateDeviceRecordStatus(false);
            } catch (InterruptedException e) {
                onError.invoke(e.getMessage() != null ? e.getMessage() : "发送数据超时");
                updateDeviceRecordStatus(false);
            } catch (Exception e) {
                onError.invoke(e.getMessage() != null ? e.getMessage() : "发送文件失败");
                updateDeviceRecordStatus(false);
            }
        }).start();
    }
    
    /**
     * 更新进度
     */
    private void updateProgress(long fileBytesSent, long fileSize) {
        // 计算当前文件进度（0-100）
        long percent = (fileBytesSent * 100) / fileSize;
        
        // The display uses the overall percent, not the per-file one. With files of 1000 and 3000
        // bytes (total 4000), finishing the first and 1000 bytes of the second gives 2000 * 100 /
        // 4000 = 50.
        long totalPercent = (mTotalSentBytes * 100) / mTotalFileSize;
        
        // 更新UI（显示百分比）
        mSizeTv.setText(String.valueOf((int)totalPercent));
        mProgressBar.setProgress((int)totalPercent);
    }
    
    /**
     * 更新设备记录状态
     * @param isCompleted 是否完成
     */
    private void updateDeviceRecordStatus(boolean isCompleted) {
        // The save runs on its own thread. It does nothing while currentDeviceRecord is still
        // null, for example before the thread in sendFiles has assigned it. Only the end of a
        // whole send passes true; failure paths pass false.
        new Thread(() -> {
            try {
                if (currentDeviceRecord != null) {
                    currentDeviceRecord.setCompleted(isCompleted);
                    // save is called again on the same object that sendFiles created, so only its
                    // completed flag changes.
                    currentDeviceRecord.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
    
    /**
     * 保存所有文件详细信息到历史记录
     * 在全部文件发送完成时调用
     */
    private void saveAllFileDetailsToHistory() {
        // The 200 ms sleep gives the thread started by updateDeviceRecordStatus(true) time to run
        // first; ordering rests on the delay, not on waiting for that thread.
        new Thread(() -> {
            try {
                // 等待状态更新完成（给updateDeviceRecordStatus一点时间）
                Thread.sleep(200);
                
                DeviceRecord record;
                // The record normally comes from sendFiles. If that thread had not set one, a
                // completed record is built here with the same fields and kept for later calls.
                if (currentDeviceRecord != null) {
                    // 如果重用了已存在的设备记录，直接使用它
                    record = currentDeviceRecord;
                } else {
                    // 否则创建新的设备记录
                    record = new DeviceRecord();
                    record.setSender("Harmony设备");
                    record.setDate(System.currentTimeMillis());
                    record.setType(0);
                    record.setPhoneType(0);
                    
                    long totalSize = 0;
                    for (File file : selectedFiles) {
                        totalSize += file.length();
                    }
                    record.setSize(formatFileSize(String.valueOf(totalSize)));
                    record.setCompleted(true); // 确保设置为完成
                    record.save();
                    currentDeviceRecord = record; // 保存引用
                }
                
                // 保存每个文件的详细信息
                if (record != null) {
                    // Adds one FileDetails row per sent file, linked to the record by its id and
                    // typed by getFileType. All exceptions are ignored, so rows saved before a
                    // failure remain.
                    for (File file : selectedFiles) {
                        FileDetails fileDetails = new FileDetails();
                        fileDetails.setPath(file.getAbsolutePath());
                        // 根据文件扩展名确定文件类型
                        fileDetails.setType(getFileType(file.getName()));
                        fileDetails.setName(file.getName());
                        fileDetails.setSize(file.length());
                        fileDetails.setRecordId(record.getId());
                        fileDetails.setCompleted(true);
                        fileDetails.save();
                    }
                }
            } catch (Exception e) {
                // 静默处理异常
            }
        }).start();
    }
    
    /**
     * 格式化文件大小
     * @param sizeStr 大小字符串
     * @return 格式化后的大小
     */
    private String formatFileSize(String sizeStr) {
        try {
            // Steps by 1024: 500 gives "500 B", 1536 gives "1.5 KB", and 5242880 gives "5.0 MB".
            // String.format uses the default locale, so the decimal separator can be a comma.
            long size = Long.parseLong(sizeStr);
            if (size < 1024) {
                return size + " B";
            } else if (size < 1024 * 1024) {
                return String.format("%.1f KB", size / 1024.0);
            } else if (size < 1024 * 1024 * 1024) {
                return String.format("%.1f MB", size / (1024.0 * 1024));
            } else {
                return String.format("%.1f GB", size / (1024.0 * 1024 * 1024));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Text that is not a number is returned unchanged.
            return sizeStr;
        }
    }
}
