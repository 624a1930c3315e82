/*
 * Presenter for the about screen that formats the app version for display and passes update checks
 * straight to the view.
 */
package com.mm.switchphone.modules.my.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.my.view.AboutView;
import com.mm.switchphone.utils.Misc;

public class AboutPresenter extends BasePresenterImpl<AboutView> {
    public AboutPresenter(AboutView aboutView) {
        super.attachView(aboutView);
    }

    public void getVersion() {
        String version = Misc.getVersion(view.getContext());
        // The "Unknown" result gets a labelled text; any other value becomes " V" plus the
        // version, so "1.2" shows as " V1.2" with a leading space.
        view.setVersion(version.equals("Unknown") ? "版本号:Unknown" : " V" + version);
    }

    public void checkUpdate() {
        view.checkUpdate();
    }
}
