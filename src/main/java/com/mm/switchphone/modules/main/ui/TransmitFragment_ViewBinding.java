/*
 * Binds TransmitFragment's three view fields and click listeners on three layouts, all of which
 * forward to onViewClick. receive_layout is both a field and a click target. choose_layout is a
 * field only, and send_layout and scan_qr_layout are click targets only. Each lookup is required,
 * so a layout lacking one of these ids fails during binding.
 */
package com.mm.switchphone.modules.main.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class TransmitFragment_ViewBinding implements Unbinder {
    @UiThread
    public TransmitFragment_ViewBinding(final TransmitFragment target, View source) {
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.receive_layout, "field 'mReceiveView' and method 'onViewClick'");
        target.mReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // No listener is set here, so taps on choose_layout never reach onViewClick.
        target.mChooseView = Utils.findRequiredView(source, R.id.choose_layout, "field 'mChooseView'");
        Utils.findRequiredView(source, R.id.send_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.scan_qr_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
