package com.mm.switchphone.modules.my.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import unnamed.ClickCallback;
import unnamed.ViewUtils;

public class AboutActivity_ViewBinding implements Unbinder {
	@UiThread
	public AboutActivity_ViewBinding(final AboutActivity target, View source) {
		target.mVersionTv = ViewUtils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTv'",
				TextView.class);
		target.mWebsiteTv = ViewUtils.findRequiredViewAsType(source, R.id.tv_website, "field 'mWebsiteTv'",
				TextView.class);
		View view;
		view = ViewUtils.findRequiredView(source, R.id.relative_series, "field 'seriesTv' and method 'onViewClick'");
		target.seriesTv = view;
		view.setOnClickListener(new ClickCallback() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = ViewUtils.findRequiredView(source, R.id.relative_update, "method 'onViewClick'");
		view.setOnClickListener(new ClickCallback() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = ViewUtils.findRequiredView(source, R.id.rate, "method 'onViewClick'");
		view.setOnClickListener(new ClickCallback() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = ViewUtils.findRequiredView(source, R.id.relative_privacy, "method 'onViewClick'");
		view.setOnClickListener(new ClickCallback() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = ViewUtils.findRequiredView(source, R.id.about_gene, "method 'onViewClick'");
		view.setOnClickListener(new ClickCallback() {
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
