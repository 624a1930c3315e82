package com.mm.switchphone.modules.my.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class WebReceiveListAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public WebReceiveListAdapter$CustomViewHolder_ViewBinding(
      WebReceiveListAdapter.CustomViewHolder target, View source) {
    target.shotCut = Utils.findRequiredViewAsType(source, 2131231052, "field 'shotCut'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, 2131231152, "field 'name'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, 2131231318, "field 'size'", TextView.class);
    target.selectorView = Utils.findRequiredView(source, 2131231299, "field 'selectorView'");
    target.operate_tv = Utils.findRequiredViewAsType(source, 2131231180, "field 'operate_tv'", TextView.class);
    target.per_tv = Utils.findRequiredViewAsType(source, 2131231193, "field 'per_tv'", TextView.class);
    // This id comes from a different R class than the numeric ids; it must resolve to the same id
    // used by the annotation.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}
