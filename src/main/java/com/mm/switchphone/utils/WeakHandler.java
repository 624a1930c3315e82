/*
 * Handler that passes each delivered Message to a callback held only weakly, so queued messages do
 * not keep that callback reachable.
 */
package com.mm.switchphone.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱元素的Handler
 */
public class WeakHandler extends Handler {
	private final WeakReference<IHandler> mRef;

	public WeakHandler(IHandler ref) {
		mRef = new WeakReference<IHandler>(ref);
	}

	public WeakHandler(Looper looper, IHandler ref) {
		super(looper);
		mRef = new WeakReference<IHandler>(ref);
	}

	@Override
	public void handleMessage(Message msg) {
		// Null once the callback has been garbage-collected; the message is then silently dropped.
		IHandler ref = mRef.get();
		if (ref != null && msg != null) {
			ref.handleMsg(msg);
		}
	}

	/**
	 * 回调解析message
	 */
	public interface IHandler {
		void handleMsg(Message msg);
	}
}
