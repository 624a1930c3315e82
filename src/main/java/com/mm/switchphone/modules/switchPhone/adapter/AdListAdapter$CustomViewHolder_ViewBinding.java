/*
 * Fills the three view fields of AdListAdapter.CustomViewHolder from its row view, using the same
 * ids as the holder's @BindView annotations.
 */
package com.mm.switchphone.modules.switchPhone.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;


public class AdListAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public AdListAdapter$CustomViewHolder_ViewBinding(AdListAdapter.CustomViewHolder holder,
      View source) {
    // Each lookup throws IllegalStateException naming the field if the row lacks that id or the
    // view there has another type.
    holder.shortcut = Utils.findRequiredViewAsType(source, 2131231311, "field 'shortcut'", ImageView.class);
    holder.name = Utils.findRequiredViewAsType(source, 2131231152, "field 'name'", TextView.class);
    holder.checkBox = Utils.findRequiredViewAsType(source, 2131231298, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
  }
}
