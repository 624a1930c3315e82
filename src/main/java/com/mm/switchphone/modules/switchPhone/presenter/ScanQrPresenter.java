/*
 * Presenter for the QR-scan screen, adding nothing to the base presenter.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.view.ScanQrView;

public class ScanQrPresenter extends BasePresenterImpl<ScanQrView> {
}
