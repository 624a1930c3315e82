/*
 * Stores the thumbnail and the selection-mark image of a FileAdapter.PhotoViewHolder, both found
 * by resource id in the row view.
 */
package com.mm.switchphone.modules.transmit.adapter;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class FileAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public FileAdapter$PhotoViewHolder_ViewBinding(FileAdapter.PhotoViewHolder target, View source) {
    // Both lookups throw if the photo row lacks the id or the view is not an ImageView.
    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
    target.selectedIv = Utils.findRequiredViewAsType(source, R.id.selectedIv, "field 'selectedIv'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
