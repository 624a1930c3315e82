/*
 * Presenter for SendView that only attaches the given view on construction.
 */
package com.mm.switchphone.harmony;

import com.mm.switchphone.base.BasePresenterImpl;

public class SendPresenter extends BasePresenterImpl<SendView> {
    public SendPresenter(SendView view) {
        attachView(view);
    }
}
