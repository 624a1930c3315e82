/*
 * Wires SendActivity's layout to the activity. The constructor looks up each view id under source
 * and writes the result straight into the target's fields. It also attaches click listeners that
 * forward to one of three target methods: onCheckBoxClick for the five checkboxes; onItemClick for
 * send_view and the app, music, photo, video and contact views; and onViewClick for disconnect,
 * cancel and back. This object keeps nothing of its own, so every lookup happens once, during
 * construction. Each lookup is required, so a view missing from the layout, or of another type,
 * makes Butterknife's Utils throw before the constructor returns.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.DebouncingOnClickListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import butterknife.internal.Utils;

public class SendActivity_ViewBinding implements Unbinder {
    /**
     * Must run on the main thread because it touches views and sets listeners. target is final so
     * the anonymous listeners can capture it and call back into the activity long after this
     * constructor has returned.
     */
    @UiThread
    public SendActivity_ViewBinding(final SendActivity target, View source) {
        // findRequiredViewAsType both finds and casts the view. The quoted text names the field in
        // the exception message when the id is absent from source or the view is not a TextView.
        target.mAppInfoTv = Utils.findRequiredViewAsType(source, R.id.app_info_tv, "field 'mAppInfoTv'", TextView.class);
        target.mPhotoInfoTv = Utils.findRequiredViewAsType(source, R.id.photo_info_tv, "field 'mPhotoInfoTv'", TextView.class);
        target.mVideoInfoTv = Utils.findRequiredViewAsType(source, R.id.video_info_tv, "field 'mVideoInfoTv'", TextView.class);
        target.mMusicInfoTv = Utils.findRequiredViewAsType(source, R.id.music_info_tv, "field 'mMusicInfoTv'", TextView.class);
        target.mContactInfoTv = Utils.findRequiredViewAsType(source, R.id.contact_info_tv, "field 'mContactInfoTv'", TextView.class);
        target.mAppPb = Utils.findRequiredViewAsType(source, R.id.app_pb, "field 'mAppPb'", ProgressBar.class);
        target.mPhotoPb = Utils.findRequiredViewAsType(source, R.id.photo_pb, "field 'mPhotoPb'", ProgressBar.class);
        target.mVideoPb = Utils.findRequiredViewAsType(source, R.id.video_pb, "field 'mVideoPb'", ProgressBar.class);
        target.mMusicPb = Utils.findRequiredViewAsType(source, R.id.music_pb, "field 'mMusicPb'", ProgressBar.class);
        target.mContactPb = Utils.findRequiredViewAsType(source, R.id.contact_pb, "field 'mContactPb'", ProgressBar.class);
        target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.size_tv, "field 'mSizeTv'", TextView.class);
        target.mSizeUnitTv = Utils.findRequiredViewAsType(source, R.id.size_unit_tv, "field 'mSizeUnitTv'", TextView.class);
        target.mSendingTv = Utils.findRequiredViewAsType(source, R.id.sending_tv, "field 'mSendingTv'", TextView.class);
        target.mSpeedTv = Utils.findRequiredViewAsType(source, R.id.speed_tv, "field 'mSpeedTv'", TextView.class);
        // mFileView, like mFinishedView, mSizeView, mDeviceInfoView and mRecyclerviewLayout, is
        // taken as a plain View without a cast, so any view type with this id is accepted.
        target.mFileView = Utils.findRequiredView(source, R.id.file_view, "field 'mFileView'");
        target.mTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTip'", TextView.class);
        target.mSendTv = Utils.findRequiredViewAsType(source, R.id.send_tv, "field 'mSendTv'", TextView.class);
        target.mFinishedView = Utils.findRequiredView(source, R.id.finished_view, "field 'mFinishedView'");
        // A view that is both a field and a click target is found once with findRequiredView, so
        // its description covers both uses in the missing-view message. castView then narrows it,
        // and its description names only the field for a wrong-type failure.
        View view = Utils.findRequiredView(source, R.id.photo_cb, "field 'mPhotoCb' and method 'onCheckBoxClick'");
        target.mPhotoCb = Utils.castView(view, R.id.photo_cb, "field 'mPhotoCb'", CheckBox.class);
        // Butterknife's DebouncingOnClickListener shares one enabled flag across all its instances
        // and re-enables it on the main looper. A second tap arriving before then is dropped, so a
        // double tap reaches onCheckBoxClick once; the same wrapper guards every listener below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All five checkboxes share this one handler, which receives the clicked view so
                // it can tell them apart.
                target.onCheckBoxClick(v);
            }
        });
        // Reusing the local view variable for each target works because every listener refers only
        // to target and its own v argument, never to view.
        view = Utils.findRequiredView(source, R.id.video_cb, "field 'mVideoCb' and method 'onCheckBoxClick'");
        target.mVideoCb = Utils.castView(view, R.id.video_cb, "field 'mVideoCb'", CheckBox.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckBoxClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.music_cb, "field 'mMusicCb' and method 'onCheckBoxClick'");
        target.mMusicCb = Utils.castView(view, R.id.music_cb, "field 'mMusicCb'", CheckBox.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckBoxClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.app_cb, "field 'mAppCb' and method 'onCheckBoxClick'");
        target.mAppCb = Utils.castView(view, R.id.app_cb, "field 'mAppCb'", CheckBox.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckBoxClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_cb, "field 'mContactCb' and method 'onCheckBoxClick'");
        target.mContactCb = Utils.castView(view, R.id.contact_cb, "field 'mContactCb'", CheckBox.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckBoxClick(v);
            }
        });
        target.mSizeView = Utils.findRequiredView(source, R.id.size_view, "field 'mSizeView'");
        target.mSendingFileNameTv = Utils.findRequiredViewAsType(source, R.id.sending_file_name_tv, "field 'mSendingFileNameTv'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        // send_view goes to onItemClick, the same handler as the app, music, photo, video and
        // contact views, so that method must distinguish them by the view passed in.
        view = Utils.findRequiredView(source, R.id.send_view, "field 'mSendView' and method 'onItemClick'");
        target.mSendView = Utils.castView(view, R.id.send_view, "field 'mSendView'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        target.mSendInfoTv = Utils.findRequiredViewAsType(source, R.id.send_info_tv, "field 'mSendInfoTv'", TextView.class);
        target.mDeviceInfoView = Utils.findRequiredView(source, R.id.device_info_view, "field 'mDeviceInfoView'");
        target.mMyDeviceTv = Utils.findRequiredViewAsType(source, R.id.my_device_tv, "field 'mMyDeviceTv'", TextView.class);
        target.mOtherDeviceTv = Utils.findRequiredViewAsType(source, R.id.other_device_tv, "field 'mOtherDeviceTv'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
        // disconnect_tv is both a field and an onViewClick target; cancel_tv and back_tv further
        // down share the same handler.
        view = Utils.findRequiredView(source, R.id.disconnect_tv, "field 'mDisconnectTv' and method 'onViewClick'");
        target.mDisconnectTv = Utils.castView(view, R.id.disconnect_tv, "field 'mDisconnectTv'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mRecyclerviewLayout = Utils.findRequiredView(source, R.id.recyclerview_layout, "field 'mRecyclerviewLayout'");
        target.mPhotoNumTv = Utils.findRequiredViewAsType(source, R.id.photo_num_tv, "field 'mPhotoNumTv'", TextView.class);
        target.mVideoNumTv = Utils.findRequiredViewAsType(source, R.id.video_num_tv, "field 'mVideoNumTv'", TextView.class);
        target.mMusicNumTv = Utils.findRequiredViewAsType(source, R.id.music_num_tv, "field 'mMusicNumTv'", TextView.class);
        target.mContactNumTv = Utils.findRequiredViewAsType(source, R.id.contact_num_tv, "field 'mContactNumTv'", TextView.class);
        target.mAppNumTv = Utils.findRequiredViewAsType(source, R.id.app_num_tv, "field 'mAppNumTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.app_view, "field 'mAppView' and method 'onItemClick'");
        // mAppView and mMusicView are plain View fields, so the found view is stored as is with no
        // castView step.
        target.mAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.music_view, "field 'mMusicView' and method 'onItemClick'");
        target.mMusicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        target.mOtherDeviceIv = Utils.findRequiredViewAsType(source, R.id.other_device_iv, "field 'mOtherDeviceIv'", ImageView.class);
        target.mLockIv = Utils.findRequiredViewAsType(source, R.id.lock_iv, "field 'mLockIv'", ImageView.class);
        target.mTransmitingIv = Utils.findRequiredViewAsType(source, R.id.transmiting_iv, "field 'mTransmitingIv'", ImageView.class);
        // photo_view, video_view and contact_view only get click listeners and have no field in
        // the activity. A missing id still throws here because the lookup is required.
        view = Utils.findRequiredView(source, R.id.photo_view, "method 'onItemClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_view, "method 'onItemClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_view, "method 'onItemClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        // cancel_tv and back_tv are listener-only as well and forward to onViewClick, alongside
        // mDisconnectTv.
        view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.back_tv, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Empty body, so the fields and listeners assigned in the constructor stay attached to target
     * after unbind() is called.
     */
    @Override
    public void unbind() {
    }
}
