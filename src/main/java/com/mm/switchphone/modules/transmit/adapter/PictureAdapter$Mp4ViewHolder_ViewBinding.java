package com.mm.switchphone.modules.transmit.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import unnamed.e;

/**
 * Fills the five fields of PictureAdapter.Mp4ViewHolder from source. selectorView's lookup passes
 * no view class, matching its plain View declaration.
 */
public class PictureAdapter$Mp4ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public PictureAdapter$Mp4ViewHolder_ViewBinding(PictureAdapter.Mp4ViewHolder target, View source) {
    target.shotCut = e.c(source, R.id.shotCut, "field 'shotCut'", ImageView.class);
    target.name = e.c(source, R.id.name, "field 'name'", TextView.class);
    target.size = e.c(source, R.id.size, "field 'size'", TextView.class);
    target.selectorCb = e.c(source, R.id.selectorCb, "field 'selectorCb'", CheckBox.class);
    target.selectorView = e.b(source, R.id.vSelector, "field 'selectorView'");
  }

}
