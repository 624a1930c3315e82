package com.mm.switchphone.modules.transmit.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import unnamed.e;

public class FileAdapter$ApkViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public FileAdapter$ApkViewHolder_ViewBinding(FileAdapter.ApkViewHolder target, View source) {
    target.shotCut = e.c(source, R.id.shotCut, "field 'shotCut'", ImageView.class);
    target.selectorCb = e.c(source, R.id.selectorCb, "field 'selectorCb'", CheckBox.class);
    target.name = e.c(source, R.id.name, "field 'name'", TextView.class);
    target.size = e.c(source, R.id.size, "field 'size'", TextView.class);
  }

}
