/*
 * Presenter for the history screen that starts package uninstalls and APK installs for the view.
 */
package com.mm.switchphone.modules.my.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.my.view.HistoryView;

import unnamed.ApkUtils;

public class HistoryPresenter extends BasePresenterImpl<HistoryView> {
    public HistoryPresenter(HistoryView historyView) {
        super.attachView(historyView);
    }
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void uninstall(String pkgName){
        // ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation for
        // pkgName, and it is started from the view's activity.
        Uri packageURI=Uri.fromParts("package",pkgName,null);
        Intent uninstallIntent=new Intent(Intent.ACTION_DELETE,packageURI);
        view.getActivity().startActivity(uninstallIntent);
    }

    public void installApk(String path){
        ApkUtils.installApk(view.getContext(),path);
    }
}
