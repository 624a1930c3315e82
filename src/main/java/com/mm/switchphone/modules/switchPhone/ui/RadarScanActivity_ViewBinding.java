/*
 * Binds RadarScanActivity's views by id when constructed with the activity and its root view. It
 * assigns each field and wires the two buttons to onViewClick. Each lookup is required: a missing
 * view or a view of the wrong type makes binding throw, and the message carries the field name.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.widget.RandomTextView;
import com.mm.switchphone.widget.WaveView;
import com.mm.switchphone.R;


public class RadarScanActivity_ViewBinding implements Unbinder {

    @UiThread
    public RadarScanActivity_ViewBinding(final RadarScanActivity target, View source) {
        target.mRandomTextView = Utils.findRequiredViewAsType(source, R.id.rippleView, "field 'mRandomTextView'", RandomTextView.class);
        target.mSearchTipTv = Utils.findRequiredViewAsType(source, R.id.searchTipTv, "field 'mSearchTipTv'", TextView.class);
        target.mWaveView = Utils.findRequiredViewAsType(source, R.id.waveView1, "field 'mWaveView'", WaveView.class);
        // One lookup serves both the field and its click listener. The description names both, for
        // the error message.
        View view = Utils.findRequiredView(source, R.id.btn_set_up_ap_qr, "field 'mSetUpApQr' and method 'onViewClick'");
        target.mSetUpApQr = Utils.castView(view, R.id.btn_set_up_ap_qr, "field 'mSetUpApQr'", TextView.class);
        // DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps reaches
        // onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_not_installed, "field 'mNotInstalledTip' and method 'onViewClick'");
        target.mNotInstalledTip = Utils.castView(view, R.id.btn_not_installed, "field 'mNotInstalledTip'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mMyDeviceTv = Utils.findRequiredViewAsType(source, R.id.myDeviceTv, "field 'mMyDeviceTv'", TextView.class);
    }

    /**
     * Does nothing: the fields and click listeners stay set after unbinding.
     */
    public void unbind() {
    }
}
