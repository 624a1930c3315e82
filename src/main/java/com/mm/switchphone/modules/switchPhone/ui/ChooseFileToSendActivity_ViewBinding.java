/*
 * Connects ChooseFileToSendActivity's views to its fields by id and sends clicks to onViewClick.
 * The checkbox, send image and cancel text share that single handler, which tells them apart by
 * view id. Each click listener is a debouncing listener. The required lookups fail when an id is
 * missing from the inflated layout.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class ChooseFileToSendActivity_ViewBinding implements Unbinder {
	@UiThread
	public ChooseFileToSendActivity_ViewBinding(final ChooseFileToSendActivity target, View source) {
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.file_rv, "field 'mRecyclerView'", RecyclerView.class);
		target.mNumtv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'mNumtv'", TextView.class);
		// The checkbox is looked up once as a plain View, cast for the field, and then given the
		// click listener.
		View view = Utils.findRequiredView(source, R.id.all_checkbox, "field 'mAllSelectedCb' and method 'onViewClick'");
		target.mAllSelectedCb = Utils.castView(view, R.id.all_checkbox, "field 'mAllSelectedCb'", CheckBox.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View p0) {
				target.onViewClick(p0);
			}
		});
		target.mSelectedCountTv = Utils.findRequiredViewAsType(source, R.id.selected_count_tv, "field 'mSelectedCountTv'", TextView.class);
		view = Utils.findRequiredView(source, R.id.send_iv, "field 'mSendView' and method 'onViewClick'");
		target.mSendView = Utils.castView(view, R.id.send_iv, "field 'mSendView'", ImageView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View p0) {
				target.onViewClick(p0);
			}
		});
		// cancel_tv has no field, only a click binding.
		view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onViewClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick(View p0) {
				target.onViewClick(p0);
			}
		});
	}

	/**
	 * Does nothing, so fields and listeners stay set after unbind.
	 */
	public void unbind() {
	}
}
