/*
 * Binds the views of a SendHarActivity2 layout to the activity's fields and wires click listeners,
 * using ButterKnife's Utils lookups. The constructor looks up each view by id in the source view
 * and stores it on the target. Each clickable view gets a debouncing listener that forwards to one
 * of three target methods: onCheckBoxClick, onItemClick or onViewClick. Clickable views are also
 * kept in this object's own fields, so unbind can clear the target's fields and detach each of the
 * ten listeners it set.
 */
package com.mm.switchphone.harmony;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Holds the target until unbind; once unbind sets it to null, a later unbind call throws.
 */
public class SendHarActivity2_ViewBinding implements Unbinder {
  private SendHarActivity2 target;

  /**
   * This field and the nine view fields below exist only so unbind can remove the click listeners
   * installed on them. For photo_view, video_view, cancel_tv and back_iv the target has no field,
   * so these are the only references this code keeps.
   */
  private View photoCbView;

  private View videoCbView;

  private View musicCbView;

  private View sendIvView;

  private View disconnectTvView;

  private View musicItemView;

  private View photoItemView;

  private View videoItemView;

  private View cancelTvView;

  private View backIvView;

  @UiThread
  public SendHarActivity2_ViewBinding(SendHarActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendHarActivity2_ViewBinding(final SendHarActivity2 target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a lookup and a listener.
    View view;
    target.mPhotoInfoTv = Utils.findRequiredViewAsType(source, R.id.photo_info_tv, "field 'mPhotoInfoTv'", TextView.class);
    target.mVideoInfoTv = Utils.findRequiredViewAsType(source, R.id.video_info_tv, "field 'mVideoInfoTv'", TextView.class);
    target.mMusicInfoTv = Utils.findRequiredViewAsType(source, R.id.music_info_tv, "field 'mMusicInfoTv'", TextView.class);
    target.mPhotoPb = Utils.findRequiredViewAsType(source, R.id.photo_pb, "field 'mPhotoPb'", ProgressBar.class);
    target.mVideoPb = Utils.findRequiredViewAsType(source, R.id.video_pb, "field 'mVideoPb'", ProgressBar.class);
    target.mMusicPb = Utils.findRequiredViewAsType(source, R.id.music_pb, "field 'mMusicPb'", ProgressBar.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.size_tv, "field 'mSizeTv'", TextView.class);
    target.mSizeUnitTv = Utils.findRequiredViewAsType(source, R.id.size_unit_tv, "field 'mSizeUnitTv'", TextView.class);
    target.mSendingTv = Utils.findRequiredViewAsType(source, R.id.sending_tv, "field 'mSendingTv'", TextView.class);
    target.mSpeedTv = Utils.findRequiredViewAsType(source, R.id.speed_tv, "field 'mSpeedTv'", TextView.class);
    // mFileView, mFinishedView, mSizeView, mDeviceInfoView, mRecyclerviewLayout and mMusicView are
    // bound as plain View, so any widget type works for those ids.
    target.mFileView = Utils.findRequiredView(source, R.id.file_view, "field 'mFileView'");
    target.mTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTip'", TextView.class);
    target.mSendTv = Utils.findRequiredViewAsType(source, R.id.send_tv, "field 'mSendTv'", TextView.class);
    target.mFinishedView = Utils.findRequiredView(source, R.id.finished_view, "field 'mFinishedView'");
    // Looked up once as a View, so the same instance can be cast for the field, remembered for
    // unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.photo_cb, "field 'mPhotoCb' and method 'onCheckBoxClick'");
    target.mPhotoCb = Utils.castView(view, R.id.photo_cb, "field 'mPhotoCb'", CheckBox.class);
    photoCbView = view;
    // The three checkboxes share onCheckBoxClick, which receives the clicked view and so must tell
    // them apart itself. The debouncing listener ignores further clicks until a re-enable it posts
    // has run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBoxClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_cb, "field 'mVideoCb' and method 'onCheckBoxClick'");
    target.mVideoCb = Utils.castView(view, R.id.video_cb, "field 'mVideoCb'", CheckBox.class);
    videoCbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBoxClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_cb, "field 'mMusicCb' and method 'onCheckBoxClick'");
    target.mMusicCb = Utils.castView(view, R.id.music_cb, "field 'mMusicCb'", CheckBox.class);
    musicCbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBoxClick(p0);
      }
    });
    target.mSizeView = Utils.findRequiredView(source, R.id.size_ll, "field 'mSizeView'");
    target.mSendingFileNameTv = Utils.findRequiredViewAsType(source, R.id.sending_file_name, "field 'mSendingFileNameTv'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // send_iv shares onItemClick with music_view, photo_view and video_view, so that handler must
    // branch on the view it is given.
    view = Utils.findRequiredView(source, R.id.send_iv, "field 'mSendView' and method 'onItemClick'");
    target.mSendView = Utils.castView(view, R.id.send_iv, "field 'mSendView'", ImageView.class);
    sendIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    target.mSendInfoTv = Utils.findRequiredViewAsType(source, R.id.send_info, "field 'mSendInfoTv'", TextView.class);
    target.mDeviceInfoView = Utils.findRequiredView(source, R.id.device_info_view, "field 'mDeviceInfoView'");
    target.mMyDeviceTv = Utils.findRequiredViewAsType(source, R.id.my_device_tv, "field 'mMyDeviceTv'", TextView.class);
    target.mOtherDeviceTv = Utils.findRequiredViewAsType(source, R.id.the_other_device_tv, "field 'mOtherDeviceTv'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    // disconnect_tv, cancel_tv and back_iv all route to onViewClick.
    view = Utils.findRequiredView(source, R.id.disconnect_tv, "field 'mDisconnectTv' and method 'onViewClick'");
    target.mDisconnectTv = Utils.castView(view, R.id.disconnect_tv, "field 'mDisconnectTv'", TextView.class);
    disconnectTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mRecyclerviewLayout = Utils.findRequiredView(source, R.id.recyclerview_layout, "field 'mRecyclerviewLayout'");
    target.mPhotoNumTv = Utils.findRequiredViewAsType(source, R.id.photo_num_tv, "field 'mPhotoNumTv'", TextView.class);
    target.mVideoNumTv = Utils.findRequiredViewAsType(source, R.id.video_num_tv, "field 'mVideoNumTv'", TextView.class);
    target.mMusicNumTv = Utils.findRequiredViewAsType(source, R.id.music_num_tv, "field 'mMusicNumTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.music_view, "field 'mMusicView' and method 'onItemClick'");
    target.mMusicView = view;
    musicItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    target.mOtherDeviceIv = Utils.findRequiredViewAsType(source, R.id.the_other_device_iv, "field 'mOtherDeviceIv'", ImageView.class);
    target.mLockIv = Utils.findRequiredViewAsType(source, R.id.lock_iv, "field 'mLockIv'", ImageView.class);
    target.mTransmitingIv = Utils.findRequiredViewAsType(source, R.id.transmiting_iv, "field 'mTransmitingIv'", ImageView.class);
    // photo_view, video_view, cancel_tv and back_iv get listeners but no target field; only this
    // binding holds them.
    view = Utils.findRequiredView(source, R.id.photo_view, "method 'onItemClick'");
    photoItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_view, "method 'onItemClick'");
    videoItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onViewClick'");
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendHarActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's fields drops the activity's references to its views.
    target.mPhotoInfoTv = null;
    target.mVideoInfoTv = null;
    target.mMusicInfoTv = null;
    target.mPhotoPb = null;
    target.mVideoPb = null;
    target.mMusicPb = null;
    target.mSizeTv = null;
    target.mSizeUnitTv = null;
    target.mSendingTv = null;
    target.mSpeedTv = null;
    target.mFileView = null;
    target.mTip = null;
    target.mSendTv = null;
    target.mFinishedView = null;
    target.mPhotoCb = null;
    target.mVideoCb = null;
    target.mMusicCb = null;
    target.mSizeView = null;
    target.mSendingFileNameTv = null;
    target.mProgressBar = null;
    target.mSendView = null;
    target.mSendInfoTv = null;
    target.mDeviceInfoView = null;
    target.mMyDeviceTv = null;
    target.mOtherDeviceTv = null;
    target.mRecyclerView = null;
    target.mTitleTv = null;
    target.mDisconnectTv = null;
    target.mRecyclerviewLayout = null;
    target.mPhotoNumTv = null;
    target.mVideoNumTv = null;
    target.mMusicNumTv = null;
    target.mMusicView = null;
    target.mOtherDeviceIv = null;
    target.mLockIv = null;
    target.mTransmitingIv = null;

    // Setting each listener to null removes the anonymous listener that captured the target, so
    // these views no longer call into the activity.
    photoCbView.setOnClickListener(null);
    photoCbView = null;
    videoCbView.setOnClickListener(null);
    videoCbView = null;
    musicCbView.setOnClickListener(null);
    musicCbView = null;
    sendIvView.setOnClickListener(null);
    sendIvView = null;
    disconnectTvView.setOnClickListener(null);
    disconnectTvView = null;
    musicItemView.setOnClickListener(null);
    musicItemView = null;
    photoItemView.setOnClickListener(null);
    photoItemView = null;
    videoItemView.setOnClickListener(null);
    videoItemView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
