/*
 * Binds the FAQ screen's list by storing the RecyclerView found in the given root view into the
 * activity's mRecyclerView field.
 */
package com.mm.switchphone.modules.my.ui;

import butterknife.internal.Utils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class FaqActivity_ViewBinding implements Unbinder {
  @UiThread
  public FaqActivity_ViewBinding(FaqActivity target, View source) {
    // Throws if the layout has no recycler_list_view or that view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
