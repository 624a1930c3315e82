/*
 * Reports a device identifier to the server once. Where OAID is supported it sends the OAID;
 * otherwise it explains the phone-state permission in a dialog, requests it and sends the IMEI.
 * Progress is kept in shared preferences: "sendedImei" turns true after a successful report and
 * ends all later checks. "key_read_phone_state_time" holds the time of the last refusal, or -1
 * once permission was granted. The dialog appears again only after more than 72 hours have passed
 * since the stored time.
 */
package unnamed;

import com.mm.switchphone.utils.SharedPreferencesUtils;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.utils.Misc;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.model.ADApp;

import java.io.IOException;
import java.util.List;

public class ImeiPermissionPresenter extends BasePresenterImpl<ImeiPermissionView>{
    public ImeiPermissionPresenter(ImeiPermissionView view) {
        attachView(view);
    }

    @SuppressLint("CheckResult")
    public void checkPhoneStatePermission(){
        // Once a report has succeeded, nothing more is done.
        boolean isSendImei = SharedPreferencesUtils.getInstance().getBoolean("sendedImei", false);
        if(isSendImei) return;
        if (AppContext.isOaidSupported()) {
            // An error leaves the flag false, so the OAID report is sent again on the next call.
            AppApi.reportImei(view.getContext(),AppContext.getOaid(),new AppApi.Callback<List<ADApp.Data>>(){

                @Override
                public void onSuccess(List<ADApp.Data> data) {
                    SharedPreferencesUtils.getInstance().putBoolean("sendedImei",true);
                }

                @Override
                public void onError(IOException e) {

                }
            });
            // The OAID path never asks for the permission.
            return;
        }
        // 判断是否超过3再询问

        long readPhoneTime = SharedPreferencesUtils.getInstance().getLong("key_read_phone_state_time", 0);
        // 72 hours is 259,200,000 ms, which fits in an int. The default 0 makes the first check
        // show the dialog, and -1 hides it for good.
        if (readPhoneTime != -1 && System.currentTimeMillis() - readPhoneTime > 1000 * 60 * 60 * 72) {
            View dialogView = View.inflate(view.getContext(), R.layout.dialog_read_phone_state_perssion_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                dialogView.findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // handlePermissionResult is a method of this anonymous listener,
                            // reached through this.
                            new PermissionRequest(view.getActivity()).request(Manifest.permission.READ_PHONE_STATE).subscribe(this::handlePermissionResult);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }



                    private void handlePermissionResult(Boolean granted) {
                        if (granted) {
                            // Writing -1 here stops the dialog from appearing again, even if the
                            // report below fails.
                            SharedPreferencesUtils.getInstance().putLong("key_read_phone_state_time", -1);
                            // 获取imei成功
                            AppApi.reportImei(view.getContext(), Misc.getImei(view.getContext()), new AppApi.Callback<List<ADApp.Data>>() {
                                @Override
                                public void onSuccess(List<ADApp.Data> data) {
                                    SharedPreferencesUtils.getInstance().putBoolean("sendedImei", true);
                                }

                                @Override
                                public void onError(IOException e) {
                                }
                            });
                        } else {
                            // A refusal stores the current time and restarts the 72-hour wait.
                            SharedPreferencesUtils.getInstance().putLong("key_read_phone_state_time", System.currentTimeMillis());
                        }
                    }
                });
                // Outside touches cannot close the dialog, so leaving without choosing goes
                // through back.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back counts as a refusal and restarts the wait. Returning false
                            // leaves the key event to default handling.
                            SharedPreferencesUtils.getInstance().putLong("key_read_phone_state_time", System.currentTimeMillis());
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
                // The window background is made transparent, so only the inflated layout's own
                // background shows. The dialog is pinned to the bottom.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();

        }
    }


    /**
     * Only plays a pulse animation on the clicked view.
     */
    public void onViewClicked(View view) {
        AnimationUtils.pulse(view);
    }

}
