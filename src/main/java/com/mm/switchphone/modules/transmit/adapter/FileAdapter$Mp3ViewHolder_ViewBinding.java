/*
 * Assigns the name and size texts, the checkbox and the image of a FileAdapter.Mp3ViewHolder from
 * the views found by resource id in its row.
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


public class FileAdapter$Mp3ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public FileAdapter$Mp3ViewHolder_ViewBinding(FileAdapter.Mp3ViewHolder target, View source) {
    // A missing id or a view of the wrong class makes the lookup throw, so the audio row layout
    // must contain all four views.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.selectorCb = Utils.findRequiredViewAsType(source, R.id.selectorCb, "field 'selectorCb'", CheckBox.class);
    target.shotCut = Utils.findRequiredViewAsType(source, R.id.shotCut, "field 'shotCut'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
