package com.mm.switchphone.modules.switchPhone.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.bytedance.msdk.adapter.BaiduMobAds.R;

import unnamed.BindingUtils;

public class TransAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public TransAdapter$CustomViewHolder_ViewBinding(TransAdapter.CustomViewHolder holder,
      View source) {
    holder.shotCut = BindingUtils.findRequiredViewAsType(source, 2131231052, "field 'shotCut'", ImageView.class);
    holder.name = BindingUtils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
    holder.size = BindingUtils.findRequiredViewAsType(source, R.id.tv_size, "field 'size'", TextView.class);
    holder.selectorView = BindingUtils.findRequiredView(source, R.id.iv_selector, "field 'selectorView'");
    holder.mProgressBar = BindingUtils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }
}
