/*
 * Shows a radar-style scan screen where nearby devices reported by the presenter appear as
 * ripples, and tapping one asks the presenter to connect. The presenter drives the screen through
 * showDevice and onConnected. onConnected opens ReceiveActivity in receiver mode and closes this
 * screen, and every finish call also stops the presenter's transmit. Before transmitting, onCreate
 * checks the storage write permission and asks for it through a bottom dialog if needed;
 * transmitting starts only once that permission is held. After that it may offer a contacts
 * permission dialog, throttled by a value stored in shared preferences under
 * key_read_phone_contact.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.widget.RandomTextView;
import com.mm.switchphone.widget.WaveView;
import com.mm.switchphone.R;

import unnamed.ContextHost;
import unnamed.DeviceDiscoveryThread;
import unnamed.OptionsDialog;
import unnamed.PermissionRequest;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import unnamed.TransmitServerPresenter;

public class RadarScanActivity extends BaseActivity<TransmitServerPresenter> implements ContextHost {


    /**
     * These fields are assigned directly by RadarScanActivity_ViewBinding, so they must stay
     * non-private. They are null until binding has run.
     */
    @BindView(R.id.rippleView)
    public RandomTextView mRandomTextView;
    @BindView(R.id.searchTipTv)
    public TextView mSearchTipTv;
    @BindView(R.id.waveView1)
    public WaveView mWaveView;
    @BindView(R.id.btn_set_up_ap_qr)
    public TextView mSetUpApQr;
    @BindView(R.id.btn_not_installed)
    public TextView mNotInstalledTip;
    @BindView(R.id.myDeviceTv)
    public TextView mMyDeviceTv;


    /**
     * Tapping a ripple asks the presenter to connect to that device; the screen stays open until
     * the presenter calls onConnected().
     */
    private void handleRippleClick(final DeviceDiscoveryThread.FoundDevice deviceInfo) {
        presenter.connectTo(deviceInfo);
    }

    /**
     * Closes the socket server and answers true to the base class's back check.
     */
    @Override
    public boolean shouldFinishOnBack() {
        MyServer.close();
        return true;
    }

    @Override
    public TransmitServerPresenter createPresenter() {
        return new TransmitServerPresenter(this);
    }


    /**
     * Marks the receiver screen as both receiver and already connected, then finishes this one.
     * Through the finish override, that also stops the presenter's transmit.
     */
    public final void openReceiverScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReceiver", true);
        bundle.putBoolean("connected", true);
        startActivity(ReceiveActivity.class, bundle);
        finish();
    }


    /**
     * Called for each device the presenter reports. The device is added to the ripple view and the
     * ripples are laid out again to place it. The tip is then rewritten with that device's name,
     * so it names the most recently reported device.
     */
    @Override
    public void showDevice(DeviceDiscoveryThread.FoundDevice val) {

        mRandomTextView.addDevice(val);
        mRandomTextView.layoutRipples();
        String formatedTxt = String.format(getString(R.string.s_is_looking_for_you), val.getName());
        mSearchTipTv.setText(formatedTxt);

    }

    @Override
    public void onConnected() {
        openReceiverScreen();
    }

    /**
     * Stops transmitting after the base finish, so each path here that calls finish also stops the
     * presenter: connecting, opening the receiver screen and setting up the hotspot.
     */
    @Override
    public void finish() {
        super.finish();
        presenter.stopTransmit();
    }

    @Override
    public void onBackPressed() {
        // Closes the socket server after the default back handling.
        super.onBackPressed();
        MyServer.close();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The views used below must already be bound once this call returns.
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.choose_device_to_connect));

        mSetUpApQr.setText(getString(R.string.sending_hotspot));
        // Labels this device with its model name.
        mMyDeviceTv.setText(Build.MODEL);
        mNotInstalledTip.setText(String.format(getString(R.string.if_the_target_device_has_not_installed), getString(R.string.app_name)));
        mWaveView.start();

        mRandomTextView.setMode(2);
        // Ripple taps go to handleRippleClick, which hands the tapped device to the presenter.
        mRandomTextView.setOnRippleViewClickListener(this::handleRippleClick);

        // The storage write permission gates the transfer. Without it, a bottom dialog explains
        // and asks first; with it, transmitting starts at once.
        PermissionRequest request = new PermissionRequest(this);
        if (!request.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.layout_request_permission, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            view.findViewById(R.id.btn_open_permission).setOnClickListener(new View.OnClickListener() {

                // Receives the outcome of the storage request. On a grant it starts transmitting;
                // on a denial nothing starts. Either way, the contacts prompt below may still be
                // offered.
                private void onStorageResult(Boolean result) {
                    if (result) {
                        presenter.startTransmit();
                    }

                    // -1 marks the contacts permission as granted; otherwise ask again after three days
                    long time = SharedPreferencesUtils.getInstance().getLong("key_read_phone_contact", 0L);
                    if (time == -1) return;

                    // Worked example: the stored value defaults to 0, so on a first run the
                    // elapsed time is far above 259200000 ms and the contacts dialog shows. After
                    // the user backs out of it, the stored time is the current time, and the
                    // dialog stays hidden until more than 259200000 ms have passed.
                    if (System.currentTimeMillis() - time > 259200000L) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(RadarScanActivity.this);
                        View view = View.inflate(RadarScanActivity.this, R.layout.layout_request_read_contact_permission, null);
                        builder.setView(view);
                        final AlertDialog dialog = builder.create();
                        view.findViewById(R.id.btn_open_permission).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    PermissionRequest request = new PermissionRequest(RadarScanActivity.this);
                                    // Stores -1 only when the request reports a grant. A denial
                                    // leaves the stored time unchanged, so the dialog is offered
                                    // again the next time this check runs.
                                    request.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).subscribe(result -> {
                                        if (result) {
                                            SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", -1L);
                                        }
                                    });

                                } catch (Exception e) {
                                    // A failure while requesting is only logged; the stored value
                                    // is left as it was.
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Outside touches are ignored, so this dialog closes only through its
                        // button or the back key, and the back key is where the postpone time is
                        // recorded.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    // Backing out records the current time, which postpones the
                                    // next contacts prompt.
                                    SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", System.currentTimeMillis());
                                    dialog.dismiss();
                                }
                                // Returning false leaves the key event unconsumed, so the dialog's
                                // default back handling also runs.
                                return false;
                            }
                        });

                        // A transparent window background and bottom gravity show the inflated
                        // layout as a panel at the foot of the screen.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setGravity(Gravity.BOTTOM);
                        dialog.show();
                    }
                }

                @Override
                public void onClick(View view) {
                    // The explanation dialog is closed before the system permission request
                    // appears.
                    dialog.dismiss();
                    PermissionRequest request = new PermissionRequest(RadarScanActivity.this);
                    request.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(result -> {
                        onStorageResult(result);
                    });

                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Backing out of the storage dialog dismisses it without starting the
                    // transfer, then applies the same contacts-prompt rule used after the request.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.dismiss();

                        long time = SharedPreferencesUtils.getInstance().getLong("key_read_phone_contact", 0L);
                        // Returns false here too, so the back event is never consumed.
                        if (time == -1) return false;

                        if (System.currentTimeMillis() - time > 259200000L) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(RadarScanActivity.this);
                            View view = View.inflate(RadarScanActivity.this, R.layout.layout_request_read_contact_permission, null);
                            builder.setView(view);
                            final AlertDialog contactDialog = builder.create();
                            view.findViewById(R.id.btn_open_permission).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    contactDialog.dismiss();
                                    try {
                                        PermissionRequest request = new PermissionRequest(RadarScanActivity.this);
                                        request.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).subscribe(result -> {
                                            if (result) {
                                                SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", -1L);
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            contactDialog.setCanceledOnTouchOutside(false);
                            contactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        // Records the same postpone timestamp as the other
                                        // contacts dialogs.
                                        SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", System.currentTimeMillis());
                                        dialog.dismiss();
                                    }
                                    return false;
                                }
                            });

                            contactDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            contactDialog.getWindow().setGravity(Gravity.BOTTOM);
                            contactDialog.show();
                        }

                    }
                    return false;
                }
            });

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        } else {
            // The permission is already held, so transmitting starts first and any contacts prompt
            // appears while it runs.
            presenter.startTransmit();
            long time = SharedPreferencesUtils.getInstance().getLong("key_read_phone_contact", 0L);
            // The -1 mark ends onCreate early, with no dialog.
            if (time == -1) return;

            if (System.currentTimeMillis() - time > 259200000L) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = View.inflate(this, R.layout.layout_request_read_contact_permission, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                view.findViewById(R.id.btn_open_permission).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            PermissionRequest request = new PermissionRequest(RadarScanActivity.this);
                            request.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).subscribe(result -> {
                                if (result) {
                                    SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", -1L);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            SharedPreferencesUtils.getInstance().putLong("key_read_phone_contact", System.currentTimeMillis());
                            dialog.dismiss();
                        }
                        return false;
                    }
                });

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The binding class wires both buttons here. The hotspot button opens ReceiveActivity in setup
     * mode and finishes, which stops transmitting. The not-installed button only opens
     * OptionsDialog and leaves this screen open.
     */
    @OnClick({R.id.btn_set_up_ap_qr, R.id.btn_not_installed})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_up_ap_qr:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSetupAp", true);
                startActivity(ReceiveActivity.class, bundle);
                finish();
                break;
            case R.id.btn_not_installed:

                new OptionsDialog(this).show();
                break;
        }
    }

    /**
     * Layout for this screen. It must contain every view id the binding class requires, or binding
     * throws.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_transmit_server;
    }

    /**
     * Both ContextHost methods return this activity, so holders of this host, such as the
     * presenter, reach the activity itself.
     */
    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }


}
