/*
 * Offers three entries that start the transfer flows: choosing files to send, receiving through a
 * radar scan, and scanning a QR code. Only the QR entry passes scanThanChoose as true.
 * TransmitChooseActivity reads that same extra in finish and on its next button.
 */
package com.mm.switchphone.modules.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.MvpFragment;
import com.mm.switchphone.modules.switchPhone.ui.RadarScanActivity;
import com.mm.switchphone.modules.switchPhone.ui.ScanQrActivity;

import com.mm.switchphone.utils.FragmentBackHandler;

import unnamed.ContextProvider;
import unnamed.ContextPresenter;

public class TransmitFragment extends MvpFragment<ContextPresenter> implements ContextProvider, FragmentBackHandler {


    public TextView mTitleTv;
    public View mReceiveView;
    public View mChooseView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transmit;
    }

    @Override
    public void onInitView() {
        super.onInitView();

    }

    @Override
    public ContextPresenter createPresenter() {
        return new ContextPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.send_layout, R.id.receive_layout, R.id.scan_qr_layout})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.send_layout:

                // Started without extras, so TransmitChooseActivity clears AppContext's file infos
                // when it finishes and uses the radar dialog on next.
                startActivity(TransmitChooseActivity.class);
                break;

            case R.id.receive_layout:
                startActivity(RadarScanActivity.class,new Bundle());
                break;

            case R.id.scan_qr_layout:
                Bundle bundle = new Bundle();
                bundle.putBoolean("scanThanChoose", true);
                startActivity(ScanQrActivity.class, bundle);

                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports false in every case and does nothing else on back.
        return false;
    }
}
