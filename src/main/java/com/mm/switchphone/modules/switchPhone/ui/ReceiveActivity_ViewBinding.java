/*
 * Looks up every view ReceiveActivity needs in the source view tree, stores each in the matching
 * target field, and attaches click listeners that all forward to target.onViewClick. All the work
 * happens in the constructor, in one fixed order; lookups use ButterKnife's Utils helpers, which
 * fail instead of returning null when an id is absent or of the wrong type. The target's fields
 * are written directly, so they must be reachable from this package. Eight views get a listener:
 * five category icons, the install tip, the disconnect text and the back icon.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import butterknife.internal.DebouncingOnClickListener;

public class ReceiveActivity_ViewBinding implements Unbinder {
  /**
   * Must run on the UI thread because it touches views and sets listeners. If any required id is
   * missing, the constructor throws partway through, so fields bound earlier in the order stay set
   * and later ones stay unset.
   */
  @UiThread
  public ReceiveActivity_ViewBinding(final ReceiveActivity target, View source) {
    View view;
    // The description string is only used in the failure message that names the field and method
    // tied to a missing id. The single local 'view' is reused for every view that needs both a
    // field and a listener.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'mPhotoView' and method 'onViewClick'");
    target.mPhotoView = view;
    // Each debouncing listener forwards to the same onViewClick. The handler receives the clicked
    // view, and that view is the only thing that tells the eight sources apart. Quick repeated
    // taps are filtered before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video, "field 'mVideoView' and method 'onViewClick'");
    // The five category icons are stored as plain View, so no cast is needed before assigning
    // them.
    target.mVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music, "field 'mMusicView' and method 'onViewClick'");
    target.mMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_contact, "field 'mContactView' and method 'onViewClick'");
    target.mContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_app, "field 'mAppView' and method 'onViewClick'");
    target.mAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The per-category rows follow a fixed pattern of a progress bar, a size text and a count text
    // for each of photo, video, music, contact and app. Adding a category means adding all three
    // ids here as well as in the layout.
    target.mPhotoPb = Utils.findRequiredViewAsType(source, R.id.pb_photo, "field 'mPhotoPb'", ProgressBar.class);
    target.mVideoPb = Utils.findRequiredViewAsType(source, R.id.pb_video, "field 'mVideoPb'", ProgressBar.class);
    target.mMusicPb = Utils.findRequiredViewAsType(source, R.id.pb_music, "field 'mMusicPb'", ProgressBar.class);
    target.mContactPb = Utils.findRequiredViewAsType(source, R.id.pb_contact, "field 'mContactPb'", ProgressBar.class);
    target.mAppPb = Utils.findRequiredViewAsType(source, R.id.pb_app, "field 'mAppPb'", ProgressBar.class);
    target.mPhotoSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_photo_size, "field 'mPhotoSizeTv'", TextView.class);
    target.mVideoSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_video_size, "field 'mVideoSizeTv'", TextView.class);
    target.mMusicSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_music_size, "field 'mMusicSizeTv'", TextView.class);
    target.mContactSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_contact_size, "field 'mContactSizeTv'", TextView.class);
    target.mAppSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_app_size, "field 'mAppSizeTv'", TextView.class);
    target.mPhotoNumTv = Utils.findRequiredViewAsType(source, R.id.tv_photo_num, "field 'mPhotoNumTv'", TextView.class);
    target.mVideoNumTv = Utils.findRequiredViewAsType(source, R.id.tv_video_num, "field 'mVideoNumTv'", TextView.class);
    target.mMusicNumTv = Utils.findRequiredViewAsType(source, R.id.tv_music_num, "field 'mMusicNumTv'", TextView.class);
    target.mContactNumTv = Utils.findRequiredViewAsType(source, R.id.tv_contact_num, "field 'mContactNumTv'", TextView.class);
    target.mAppNumTv = Utils.findRequiredViewAsType(source, R.id.tv_app_num, "field 'mAppNumTv'", TextView.class);
    target.mReceiveFilesView = Utils.findRequiredView(source, R.id.ll_receive_files, "field 'mReceiveFilesView'");
    target.mQR = Utils.findRequiredViewAsType(source, R.id.iv_qr, "field 'mQR'", ImageView.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTip'", TextView.class);
    target.mSpeedTv = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mSpeedTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_install_tip, "field 'mNotInstalledTipTv' and method 'onViewClick'");
    // When a view needs both a typed field and a listener, it is looked up once. castView then
    // checks it is a TextView before assignment, and the listener goes on the same untyped
    // reference.
    target.mNotInstalledTipTv = Utils.castView(view, R.id.tv_install_tip, "field 'mNotInstalledTipTv'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mApInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_ap_info, "field 'mApInfoTv'", TextView.class);
    target.mApInfoView = Utils.findRequiredView(source, R.id.ll_ap_info, "field 'mApInfoView'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mQrViewGroup = Utils.findRequiredView(source, R.id.fl_qr_container, "field 'mQrViewGroup'");
    target.mReceiveProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mReceiveProgressBar'", ProgressBar.class);
    target.mMyDeviceTv = Utils.findRequiredViewAsType(source, R.id.tv_my_device, "field 'mMyDeviceTv'", TextView.class);
    target.mOtherDeviceTv = Utils.findRequiredViewAsType(source, R.id.tv_other_device, "field 'mOtherDeviceTv'", TextView.class);
    target.mDeviceInfoView = Utils.findRequiredView(source, R.id.ll_device_info, "field 'mDeviceInfoView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mReceiveInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_receive_info, "field 'mReceiveInfoTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_disconnect, "field 'mDisconnectTv' and method 'onViewClick'");
    // Same lookup-then-cast pattern as the install tip. A layout change that turns tv_disconnect
    // into a non-TextView fails here at bind time rather than later.
    target.mDisconnectTv = Utils.castView(view, R.id.tv_disconnect, "field 'mDisconnectTv'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mReceiveInfoView = Utils.findRequiredView(source, R.id.rl_receive_info, "field 'mReceiveInfoView'");
    target.mWaitForConnectionTv = Utils.findRequiredViewAsType(source, R.id.tv_wait_for_connection, "field 'mWaitForConnectionTv'", TextView.class);
    target.mOtherDeviceIv = Utils.findRequiredViewAsType(source, R.id.iv_other_device, "field 'mOtherDeviceIv'", ImageView.class);
    target.mWaitingTv = Utils.findRequiredViewAsType(source, R.id.tv_waiting, "field 'mWaitingTv'", TextView.class);
    target.mWaitingIv = Utils.findRequiredViewAsType(source, R.id.iv_waiting, "field 'mWaitingIv'", ImageView.class);
    target.mLockIv = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'mLockIv'", ImageView.class);
    target.mTransmitingIv = Utils.findRequiredViewAsType(source, R.id.iv_transmiting, "field 'mTransmitingIv'", ImageView.class);
    target.mInstallAllTv = Utils.findRequiredViewAsType(source, R.id.tv_install_all, "field 'mInstallAllTv'", TextView.class);
    // The container is typed as FrameLayout, so the layout element behind ad_container must be
    // one, or the cast check throws.
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
    // The back icon is bound only for clicks. No field receives it, which is why the description
    // names just the method.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  /**
   * Releases nothing. The target's fields keep their view references and every listener set above
   * stays attached after this call.
   */
  @Override
  public void unbind() {
  }
}
