/*
 * Looks up the image, name, size and checkbox views of a FileAdapter.Mp4ViewHolder in its row view
 * and stores them in the holder.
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


public class FileAdapter$Mp4ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public FileAdapter$Mp4ViewHolder_ViewBinding(FileAdapter.Mp4ViewHolder target, View source) {
    // FileAdapter inflates this holder from several row layouts (video, document, picture and the
    // fallback), so each of them must provide all four ids or these lookups throw.
    target.shotCut = Utils.findRequiredViewAsType(source, R.id.shotCut, "field 'shotCut'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.selectorCb = Utils.findRequiredViewAsType(source, R.id.selectorCb, "field 'selectorCb'", CheckBox.class);
  }

  @Override
  public void unbind() {
  }
}
