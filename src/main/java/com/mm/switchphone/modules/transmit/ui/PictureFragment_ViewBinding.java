/*
 * Looks up the picture fragment's list, progress bar, summary text and select-all checkbox in the
 * inflated view and assigns them to its fields. It then routes clicks on the select-all area and
 * on all_selected_layout to onViewClick. Each lookup is required, so a layout lacking one of these
 * ids fails at binding, with the quoted field name in the message.
 */
package com.mm.switchphone.modules.transmit.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class PictureFragment_ViewBinding implements Unbinder {
  @UiThread
  public PictureFragment_ViewBinding(final PictureFragment target, View source) {
    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mNumtv = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'mNumtv'", TextView.class);
    target.mAllSelectedCb = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'mAllSelectedCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.fl_select_all, "field 'mAllSelectedView' and method 'onViewClick'");
    target.mAllSelectedView = view;
    // A debounced listener drops a click that arrives before the previous one is handled, so one
    // tap cannot run select-all twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    // This view is not kept on the fragment; it only forwards its clicks.
    view = Utils.findRequiredView(source, R.id.all_selected_layout, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  /**
   * Nothing is released here, so the bound fields keep their views after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
