package com.mm.switchphone.modules.my.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import unnamed.ViewUtils;

/**
 * Binds only the recycler view and sets no click listener, so WebRcvActivity.onViewClick is not
 * wired here.
 */
public class WebRcvActivity_ViewBinding implements Unbinder {
  @UiThread
  public WebRcvActivity_ViewBinding(WebRcvActivity target, View source) {
    target.mRecyclerView = ViewUtils.
            findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }
}
