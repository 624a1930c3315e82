/*
 * Binds MyFragment's three view fields from the inflated layout and puts a click listener on each
 * of seven rows. Every listener forwards to onViewClick, which tells the rows apart by view id.
 * Every lookup is required, so a layout without one of these ids fails during binding, and the
 * quoted text names the field or method in that error.
 */
package com.mm.switchphone.modules.main.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class MyFragment_ViewBinding implements Unbinder {
    @UiThread
    public MyFragment_ViewBinding(final MyFragment target, View source) {
        // mNameTv, mIpTv and mEasyInstallCb stay null until this constructor has run, yet
        // MyFragment's lifecycle methods read them directly.
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
        target.mIpTv = Utils.findRequiredViewAsType(source, R.id.ip_tv, "field 'mIpTv'", TextView.class);
        target.mEasyInstallCb = Utils.findRequiredViewAsType(source, R.id.easy_install_cb, "field 'mEasyInstallCb'", CheckBox.class);
        // DebouncingOnClickListener ignores further clicks until the main thread has run its
        // re-enable post. A quick double tap therefore opens one screen, not two.
        Utils.findRequiredView(source, R.id.history_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.rate_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.about_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.faq_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.feedback_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.easy_install_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.web_transmit_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Nothing is cleared here: the bound fields and listeners stay in place.
     */
    @Override
    public void unbind() {
    }
}
