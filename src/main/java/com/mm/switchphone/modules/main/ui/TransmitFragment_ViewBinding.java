package com.mm.switchphone.modules.main.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;


/**
 * mReceiveView is both a field and a click target. mChooseView is bound with no listener. Two
 * further views send clicks without being stored.
 */
public class TransmitFragment_ViewBinding implements Unbinder {
    @UiThread
    public TransmitFragment_ViewBinding(final TransmitFragment target, View source) {
        target.mTitleTv = Utils.findRequiredViewAsType(source, 2131231419, "field 'mTitleTv'", TextView.class);
        View view = Utils.findRequiredView(source, 2131231239, "field 'mReceiveView' and method 'onViewClick'");
        target.mReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Bound only as a field; clicks on it are not routed anywhere.
        target.mChooseView = Utils.findRequiredView(source, 2131230868, "field 'mChooseView'");
        Utils.findRequiredView(source, 2131231307, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        Utils.findRequiredView(source, 2131231266, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Empty, so bound fields are never cleared.
     */
    @Override
    public void unbind() {
    }
}
