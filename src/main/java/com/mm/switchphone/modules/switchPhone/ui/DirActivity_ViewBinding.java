/*
 * Finds the dir_rv RecyclerView in the given root and stores it in DirActivity.mRecyclerView. No
 * click bindings exist, and unbind does nothing.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.Utils;
import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class DirActivity_ViewBinding implements Unbinder {
	@UiThread
	public DirActivity_ViewBinding(DirActivity target, View source) {
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.dir_rv, "field 'mRecyclerView'", RecyclerView.class);
	}

	public void unbind() {
	}
}
