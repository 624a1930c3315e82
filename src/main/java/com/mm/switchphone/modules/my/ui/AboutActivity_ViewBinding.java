/*
 * Wires AboutActivity's layout to its fields and click handler. The constructor looks up two
 * TextViews and five rows in the source view by id, stores the TextViews and the series row in the
 * activity's public fields, and gives each row a DebouncingOnClickListener that forwards to
 * onViewClick. A missing id makes the required lookup fail, and the description string names the
 * field or method in that error. unbind does nothing.
 */
package com.mm.switchphone.modules.my.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class AboutActivity_ViewBinding implements Unbinder {
	@UiThread
	public AboutActivity_ViewBinding(final AboutActivity target, View source) {
		// The third argument only labels the error that is raised when the id is absent from the
		// layout.
		target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTv'",
				TextView.class);
		target.mWebsiteTv = Utils.findRequiredViewAsType(source, R.id.tv_website, "field 'mWebsiteTv'",
				TextView.class);
		View view;
		// This row is the only one both stored in a field and given a click listener; the other
		// four are only wired for clicks.
		view = Utils.findRequiredView(source, R.id.relative_series, "field 'seriesTv' and method 'onViewClick'");
		target.seriesTv = view;
		// The debouncing listener drops taps that arrive in quick succession, so one fast double
		// tap triggers onViewClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.relative_update, "method 'onViewClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.rate, "method 'onViewClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.relative_privacy, "method 'onViewClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.about_gene, "method 'onViewClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
	}
	
	@Override
	public void unbind() {
	}
}
