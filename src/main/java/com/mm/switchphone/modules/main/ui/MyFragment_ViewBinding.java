package com.mm.switchphone.modules.main.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;


/**
 * Binds three fields and sends clicks on seven views to onViewClick through debouncing listeners.
 * The required lookups fail if a view id is absent from the layout.
 */
public class MyFragment_ViewBinding implements Unbinder {
    @UiThread
    public MyFragment_ViewBinding(final MyFragment target, View source) {
        target.mNameTv = Utils.findRequiredViewAsType(source, 2131231152, "field 'mNameTv'", TextView.class);
        target.mIpTv = Utils.findRequiredViewAsType(source, 2131231029, "field 'mIpTv'", TextView.class);
        target.mEasyInstallCb = Utils.findRequiredViewAsType(source, 2131230944, "field 'mEasyInstallCb'", CheckBox.class);
        // Every click target shares onViewClick, which switches on the view id. Ids without a case
        // there are ignored.
        Utils.findRequiredView(source, 2131231300, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131231235, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131230736, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131230965, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131230967, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131230945, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131231512, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Empty, so the bound fields and listeners are never cleared.
     */
    @Override
    public void unbind() {
    }
}
