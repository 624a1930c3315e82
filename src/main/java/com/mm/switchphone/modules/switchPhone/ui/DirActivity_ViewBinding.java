package com.mm.switchphone.modules.switchPhone.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import unnamed.BindUtils;

/**
 * Binds only the list view. unbind does nothing, so the field keeps its value.
 */
public class DirActivity_ViewBinding implements Unbinder {
	@UiThread
	public DirActivity_ViewBinding(DirActivity target, View source) {
		target.mRecyclerView = BindUtils.findRequiredViewAsType(source, R.id.dir_rv, "field 'mRecyclerView'", RecyclerView.class);
	}

	public void unbind() {
	}
}
