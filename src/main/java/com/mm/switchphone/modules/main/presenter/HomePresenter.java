/*
 * Presenter that only binds the view it is built with to the base presenter; it adds no behavior
 * of its own.
 */
package com.mm.switchphone.modules.main.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.main.view.HomeView;

public class HomePresenter extends BasePresenterImpl<HomeView> {
    public HomePresenter(HomeView homeView) {
        super.attachView(homeView);
    }
}
