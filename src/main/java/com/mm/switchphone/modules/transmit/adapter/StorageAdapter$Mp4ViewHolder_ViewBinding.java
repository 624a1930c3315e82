/*
 * Assigns the five views of a StorageAdapter.Mp4ViewHolder, found by resource id in the storage
 * row, to the holder's public fields.
 */
package com.mm.switchphone.modules.transmit.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class StorageAdapter$Mp4ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public StorageAdapter$Mp4ViewHolder_ViewBinding(StorageAdapter.Mp4ViewHolder target, View source) {
    // Every lookup is required, so the storage row layout must hold all five ids. The last view is
    // taken as a plain View, while the others must also match their classes.
    target.shotCut = Utils.findRequiredViewAsType(source, R.id.shotCut, "field 'shotCut'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.selectorCb = Utils.findRequiredViewAsType(source, R.id.selectorCb, "field 'selectorCb'", CheckBox.class);
    target.selectorView = Utils.findRequiredView(source, R.id.vSelector, "field 'selectorView'");
  }

  @Override
  public void unbind() {
  }
}
