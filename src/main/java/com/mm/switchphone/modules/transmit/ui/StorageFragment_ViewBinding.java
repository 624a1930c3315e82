package com.mm.switchphone.modules.transmit.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


/**
 * Wires the fragment's views; both click ids call the same onViewClick, which acts only on
 * all_selected_view.
 */
public class StorageFragment_ViewBinding implements Unbinder {
    @UiThread
    public StorageFragment_ViewBinding(final StorageFragment target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, 2131231243/*mRecyclerView*/, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.mNumtv = Utils.findRequiredViewAsType(source, 2131231176/*mNumtv*/, "field 'mNumtv'", TextView.class);
        target.mAllSelectedCb = Utils.findRequiredViewAsType(source, 2131230802/*mAllSelectedCb*/, "field 'mAllSelectedCb'", CheckBox.class);
        View view = Utils.findRequiredView(source, 2131230804/*mAllSelectedView*/, "field 'mAllSelectedView' and method 'onViewClick'");
        target.mAllSelectedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        // This id has no field; only its click is wired.
        Utils.findRequiredView(source, 2131230803, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
