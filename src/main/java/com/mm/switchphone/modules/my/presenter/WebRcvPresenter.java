/*
 * Presenter that only binds the view it is built with to the base presenter; it has no behavior of
 * its own.
 */
package com.mm.switchphone.modules.my.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.my.view.WebRcvView;

public class WebRcvPresenter extends BasePresenterImpl<WebRcvView> {
    public WebRcvPresenter(WebRcvView webRcvView) {
        super.attachView(webRcvView);
    }
}
