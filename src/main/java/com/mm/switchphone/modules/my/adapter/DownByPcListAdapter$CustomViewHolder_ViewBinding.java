/*
 * Binds each view field of a DownByPcListAdapter.CustomViewHolder to the view with the matching id
 * inside the row view, the lookup that ButterKnife.bind runs for that holder.
 */
package com.mm.switchphone.modules.my.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class DownByPcListAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public DownByPcListAdapter$CustomViewHolder_ViewBinding(
      DownByPcListAdapter.CustomViewHolder target, View source) {
    // Each lookup fails with an error naming the quoted field if the id is absent from the layout,
    // and the typed lookups also check the view's class.
    target.shotCut = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'shotCut'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'name'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size_tv, "field 'size'", TextView.class);
    target.selectorView = Utils.findRequiredView(source, R.id.selector_view, "field 'selectorView'");
    target.operate_tv = Utils.findRequiredViewAsType(source, R.id.open_tv, "field 'operate_tv'", TextView.class);
    target.per_tv = Utils.findRequiredViewAsType(source, R.id.percent_tv, "field 'per_tv'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  /**
   * Leaves the bound fields set; nothing is released.
   */
  @Override
  public void unbind() {
  }
}
