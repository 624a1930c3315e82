/*
 * Fills TransAdapter.CustomViewHolder's five view fields from the row by R.id lookups.
 */
package com.mm.switchphone.modules.switchPhone.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class TransAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public TransAdapter$CustomViewHolder_ViewBinding(TransAdapter.CustomViewHolder holder,
      View source) {
    holder.shotCut = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'shotCut'", ImageView.class);
    holder.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
    holder.size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'size'", TextView.class);
    // selectorView is a plain View, so it is looked up without a type check; the other lookups
    // also check the class, and any missing id throws IllegalStateException naming the field.
    holder.selectorView = Utils.findRequiredView(source, R.id.iv_selector, "field 'selectorView'");
    holder.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}
