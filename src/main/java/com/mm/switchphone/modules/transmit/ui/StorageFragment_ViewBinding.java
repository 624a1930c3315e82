/*
 * Binds StorageFragment's views by id and sends clicks on two views to onViewClick through
 * ButterKnife's debouncing listener. The required-view lookups fail when an id is absent, so the
 * inflated layout must contain all six ids.
 */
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


public class StorageFragment_ViewBinding implements Unbinder {
    @UiThread
    public StorageFragment_ViewBinding(final StorageFragment target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.mNumtv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'mNumtv'", TextView.class);
        target.mAllSelectedCb = Utils.findRequiredViewAsType(source, R.id.all_checkbox, "field 'mAllSelectedCb'", CheckBox.class);
        // all_selected_view is both stored and clickable, while all_selected_layout only gets a
        // listener; onViewClick ignores clicks from it because its id differs.
        View view = Utils.findRequiredView(source, R.id.all_selected_view, "field 'mAllSelectedView' and method 'onViewClick'");
        target.mAllSelectedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        Utils.findRequiredView(source, R.id.all_selected_layout, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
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
