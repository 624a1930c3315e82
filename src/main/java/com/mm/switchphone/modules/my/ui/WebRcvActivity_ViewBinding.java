/*
 * Binds mRecyclerView from the root by type and throws if recyclerView is absent or is not a
 * RecyclerView; unbind does nothing, so the field stays set.
 */
package com.mm.switchphone.modules.my.ui;

import butterknife.internal.Utils;
import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class WebRcvActivity_ViewBinding implements Unbinder {
  @UiThread
  public WebRcvActivity_ViewBinding(WebRcvActivity target, View source) {
    target.mRecyclerView = Utils.
            findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
