/*
 * Fills RadarClientActivity's six view fields from the layout and sends clicks on
 * not_installed_tip and scan_qr to onViewClick, which tells them apart by id. Each clickable view
 * is found once as a plain View, cast for its field, and given a debouncing click listener. unbind
 * is empty, so fields and listeners stay set.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;
import com.mm.switchphone.widget.RandomTextView;
import com.mm.switchphone.widget.WaveView;


public class RadarClientActivity_ViewBinding implements Unbinder {
	@UiThread
	public RadarClientActivity_ViewBinding(final RadarClientActivity target, View source) {
		target.mRandomTextView = Utils.findRequiredViewAsType(source, R.id.ripple_view, "field 'mRandomTextView'", RandomTextView.class);
		target.mSearchTipTv = Utils.findRequiredViewAsType(source, R.id.search_tip, "field 'mSearchTipTv'", TextView.class);
		target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
		View view = Utils.findRequiredView(source, R.id.not_installed_tip, "field 'mNotInstalledTip' and method 'onViewClick'");
		target.mNotInstalledTip = Utils.castView(view, R.id.not_installed_tip, "field 'mNotInstalledTip'", TextView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View p0) {
				target.onViewClick(p0);
			}
		});
		// The same local is reused for the second clickable view.
		view = Utils.findRequiredView(source, R.id.scan_qr, "field 'mScanOrSetUpQr' and method 'onViewClick'");
		target.mScanOrSetUpQr = Utils.castView(view, R.id.scan_qr, "field 'mScanOrSetUpQr'", TextView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View p0) {
				target.onViewClick(p0);
			}
		});
		target.mMyDeviceTv = Utils.findRequiredViewAsType(source, R.id.my_device_tv, "field 'mMyDeviceTv'", TextView.class);
	}

	public void unbind() {
	}
}
