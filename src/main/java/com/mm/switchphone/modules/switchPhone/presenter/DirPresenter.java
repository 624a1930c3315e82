/*
 * Presenter for the directory screen that only attaches its view and defines no behaviour of its
 * own.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.view.DirView;

public class DirPresenter extends BasePresenterImpl<DirView> {

    public DirPresenter(DirView view) {
        attachView(view);
    }
}
