/*
 * Presenter for the main screen that pulses a tab view and reports a device identifier until one
 * report succeeds. sendImei keeps its state in preferences: a done flag that is set only in a
 * success callback, so failed reports are retried on the next call, and a timestamp that limits
 * how often the phone-state permission prompt appears. Devices with OAID support report that value
 * directly with no prompt. Other devices get a bottom dialog whose confirm button requests
 * READ_PHONE_STATE and, once it is granted, reports the IMEI.
 */
package com.mm.switchphone.modules.main.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.main.view.MainView;
import com.mm.switchphone.modules.my.model.ADApp;
import unnamed.AnimationUtils;
import com.mm.switchphone.utils.Misc;
import com.mm.switchphone.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.List;

import unnamed.AppApi;
import unnamed.PermissionRequest;

public class MainPresenter extends BasePresenterImpl<MainView> {
    public MainPresenter(MainView mainView) {
        super.attachView(mainView);
    }

    public void startTabAnim(View view) {
        AnimationUtils.pulse(view);
    }

    @SuppressLint("CheckResult")
    public void sendImei() {
        // A true flag means a report already succeeded, so nothing more is sent.
        if (SharedPreferencesUtils.getInstance().getBoolean("sendedImei", false)) {
            return;
        }
        if (AppContext.isOaidSupported()) {
            AppApi.reportImei(view.getContext(), AppContext.getOaid(), new AppApi.Callback<List<ADApp.Data>>() {
                @Override
                public void onSuccess(List<ADApp.Data> ads) {
                    SharedPreferencesUtils.getInstance().putBoolean("sendedImei", true);
                }

                @Override
                public void onError(IOException e) {

                }
            });
        } else {
            // 0 is the default when no answer has been stored, so the first call always passes the
            // wait check because the current time minus 0 far exceeds 86400000*3 = 259,200,000 ms;
            // a refusal stored two days earlier gives 172,800,000, which is below that limit, so
            // no dialog is shown.
            long timestamp = SharedPreferencesUtils.getInstance().getLong("key_read_phone_state_time",0);
            long current = System.currentTimeMillis();
            // -1 means the permission was granted; otherwise ask again at most every three days
            if(timestamp!=-1 && current - timestamp>86400000*3){
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                View dialogView = View.inflate(view.getContext(), R.layout.alert_dialog, null);
                builder.setView(dialogView);
                // The dialog is created before the listeners are attached so that the click
                // handler can capture this same instance and dismiss it.
                final AlertDialog alertDialog = builder.create();
                dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        try {
                            // When the permission is granted, -1 is stored, which the check above
                            // treats as never asking again, and then the real IMEI is reported; a
                            // denial stores the current time, which restarts the three-day wait.
                            new PermissionRequest(view.getActivity()).request(Manifest.permission.READ_PHONE_STATE).subscribe((granted) -> {
                                if (granted) {
                                    SharedPreferencesUtils.getInstance().putLong("key_read_phone_state_time",-1);
                                    AppApi.reportImei(view.getContext(), Misc.getImei(view.getContext()), new AppApi.Callback<List<ADApp.Data>>() {
                                        @Override
                                        public void onSuccess(List<ADApp.Data> ads) {
                                            SharedPreferencesUtils.getInstance().putBoolean("sendedImei", true);
                                        }

                                        @Override
                                        public void onError(IOException e) {
                                        }
                                    });
                                } else {
                                    SharedPreferencesUtils.getInstance().putLong("key_read_phone_state_time",System.currentTimeMillis());
                                }
                            });

                        } catch (Exception e) {
                            // An exception thrown while starting the request is only printed and
                            // the stored time is left unchanged, so the dialog can appear again on
                            // the next call.
                            e.printStackTrace();
                        }
                    }
                });
                // Touches outside the dialog cannot close it, which leaves the confirm button and
                // the back key as the only ways out.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key counts as a refusal: it records the current time, so the
                        // prompt waits another three days.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            SharedPreferencesUtils.getInstance().putLong("key_read_phone_state_time",System.currentTimeMillis());
                            dialog.dismiss();
                        }
                        return false;//默认返回 false
                    }
                });
                // The transparent window background lets only the inflated layout draw itself, and
                // the dialog is placed at the bottom edge.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                alertDialog.show();
            }
        }
    }
}
