/*
 * Fills ReceiveListAdapter.CustomViewHolder's five view fields from the inflated row by R.id
 * lookups, matching the @BindView ids on the holder.
 */
package com.mm.switchphone.modules.switchPhone.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class ReceiveListAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public ReceiveListAdapter$CustomViewHolder_ViewBinding(ReceiveListAdapter.CustomViewHolder holder,
      View source) {
    // Every lookup is required: a missing id or a view of another type throws
    // IllegalStateException that names the field.
    holder.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
    holder.size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'size'", TextView.class);
    holder.operateTv = Utils.findRequiredViewAsType(source, R.id.tv_operate, "field 'operateTv'", TextView.class);
    holder.nameCompleteTv = Utils.findRequiredViewAsType(source, R.id.tv_name_complete, "field 'nameCompleteTv'", TextView.class);
    holder.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}
