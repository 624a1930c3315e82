/*
 * Presenter for the receive screen, which attaches its view as soon as it is constructed.
 */
package com.mm.switchphone.harmony;

import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.base.BasePresenterImpl;

public class ReceivePresenter extends BasePresenterImpl<ReceiveView> {

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long mSendStartTime;

    public ReceivePresenter(ReceiveView view) {
        attachView(view);

    }

}
