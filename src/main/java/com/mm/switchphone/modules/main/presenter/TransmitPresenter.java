package com.mm.switchphone.modules.main.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.main.view.TransmitView;

/**
 * Only attaches the view; it adds no behaviour of its own.
 */
public class TransmitPresenter extends BasePresenterImpl<TransmitView> {
    public TransmitPresenter(TransmitView transmitView) {
        super.attachView(transmitView);
    }
}
