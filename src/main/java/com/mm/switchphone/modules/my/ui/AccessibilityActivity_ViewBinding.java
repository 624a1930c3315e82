/*
 * Binding for AccessibilityActivity that binds nothing: the view constructor forwards the view's
 * Context to the empty context constructor, and unbind does nothing.
 */
package com.mm.switchphone.modules.my.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

public class AccessibilityActivity_ViewBinding implements Unbinder {
	
	@Deprecated
	@UiThread
	public AccessibilityActivity_ViewBinding(AccessibilityActivity target, View source) {
		this(target, source.getContext());
	}
	
	@UiThread
	public AccessibilityActivity_ViewBinding(AccessibilityActivity target, Context context) {
	}
	
	@Override
	public void unbind() {
	}
}
