package com.mm.switchphone.modules.my.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.bytedance.msdk.adapter.BaiduMobAds.R;

import unnamed.d;
import unnamed.e;

public class WebTransferActivity_ViewBinding implements Unbinder {
    @UiThread
    public WebTransferActivity_ViewBinding(WebTransferActivity webTransferActivity, View view) {
        webTransferActivity.mConnectedView = e.b(view, R.id.connected_view, "field 'mConnectedView'");
        webTransferActivity.mSuccessTipView = e.b(view, R.id.success_tip_view, "field 'mSuccessTipView'");
        webTransferActivity.mIpAddressTv = e.c(view, R.id.tv_ip_address, "field 'mIpAddressTv'", TextView.class);
        webTransferActivity.mIpAddressTv2 = e.c(view, R.id.tv_ip_address2, "field 'mIpAddressTv2'", TextView.class);
        webTransferActivity.mLocationTipTv = e.c(view, R.id.tv_location_tip, "field 'mLocationTipTv'", TextView.class);
        webTransferActivity.mCurrentWifiTv = e.c(view, R.id.tv_current_wifi, "field 'mCurrentWifiTv'", TextView.class);
        webTransferActivity.mCurrentWifiTv2 = e.c(view, R.id.tv_current_wifi2, "field 'mCurrentWifiTv2'", TextView.class);
        // The scan button is bound as a plain View; init attaches its click listener.
        webTransferActivity.mScanBtn = e.b(view, R.id.change_by_qr_code_view, "field 'mScanBtn'");
        webTransferActivity.mProgressBar = e.c(view, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        webTransferActivity.mScanIv = e.c(view, R.id.iv_qr_code, "field 'mScanIv'", ImageView.class);
        webTransferActivity.mUPloadRv = e.c(view, R.id.rv_list, "field 'mUPloadRv'", RecyclerView.class);
        // Only the back icon is wired here. onViewClick checks the same iv_back id, so changing it
        // requires changing both places.
        e.b(view, R.id.iv_back, "method 'onViewClick'").setOnClickListener(new d() {
            @Override // unnamed.d
            public void a(View view) {
                webTransferActivity.onViewClick(view);
            }
        });
    }
}
