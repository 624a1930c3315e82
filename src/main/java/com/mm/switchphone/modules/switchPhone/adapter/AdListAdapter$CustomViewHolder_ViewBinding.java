package com.mm.switchphone.modules.switchPhone.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import unnamed.BindingUtils;

public class AdListAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public AdListAdapter$CustomViewHolder_ViewBinding(AdListAdapter.CustomViewHolder holder,
      View source) {
    holder.shortcut = BindingUtils.findRequiredViewAsType(source, 2131231311, "field 'shortcut'", ImageView.class);
    holder.name = BindingUtils.findRequiredViewAsType(source, 2131231152, "field 'name'", TextView.class);
    holder.checkBox = BindingUtils.findRequiredViewAsType(source, 2131231298, "field 'checkBox'", CheckBox.class);
  }
}
