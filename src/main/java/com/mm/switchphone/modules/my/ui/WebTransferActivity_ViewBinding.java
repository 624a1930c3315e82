/*
 * Binds WebTransferActivity's view fields by resource id from the given root view and routes taps
 * on the back icon to onViewClick. Each lookup is required, so a missing or wrongly typed view
 * fails with an exception here instead of leaving a null field for later code. unbind is empty, so
 * fields and the listener stay set.
 */
package com.mm.switchphone.modules.my.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class WebTransferActivity_ViewBinding implements Unbinder {
    @UiThread
    public WebTransferActivity_ViewBinding(WebTransferActivity webTransferActivity, View view) {
        webTransferActivity.mConnectedView = Utils.findRequiredView(view, R.id.connected_view, "field 'mConnectedView'");
        webTransferActivity.mSuccessTipView = Utils.findRequiredView(view, R.id.success_tip_view, "field 'mSuccessTipView'");
        webTransferActivity.mIpAddressTv = Utils.findRequiredViewAsType(view, R.id.tv_ip_address, "field 'mIpAddressTv'", TextView.class);
        webTransferActivity.mIpAddressTv2 = Utils.findRequiredViewAsType(view, R.id.tv_ip_address2, "field 'mIpAddressTv2'", TextView.class);
        webTransferActivity.mLocationTipTv = Utils.findRequiredViewAsType(view, R.id.tv_location_tip, "field 'mLocationTipTv'", TextView.class);
        webTransferActivity.mCurrentWifiTv = Utils.findRequiredViewAsType(view, R.id.tv_current_wifi, "field 'mCurrentWifiTv'", TextView.class);
        webTransferActivity.mCurrentWifiTv2 = Utils.findRequiredViewAsType(view, R.id.tv_current_wifi2, "field 'mCurrentWifiTv2'", TextView.class);
        // The scan button field is bound to the whole change_by_qr_code_view, so a tap anywhere on
        // it starts the scan.
        webTransferActivity.mScanBtn = Utils.findRequiredView(view, R.id.change_by_qr_code_view, "field 'mScanBtn'");
        webTransferActivity.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        webTransferActivity.mScanIv = Utils.findRequiredViewAsType(view, R.id.iv_qr_code, "field 'mScanIv'", ImageView.class);
        webTransferActivity.mUPloadRv = Utils.findRequiredViewAsType(view, R.id.rv_list, "field 'mUPloadRv'", RecyclerView.class);
        // The debouncing listener drops rapid repeat taps, so one burst of taps opens only one
        // disconnect dialog.
        Utils.findRequiredView(view, R.id.iv_back, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                webTransferActivity.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
