/*
 * Receiving side of the phone-to-phone transfer. On create it reads this phone's Wi-Fi IP, shows
 * it with the network name and as a QR code, and starts a TcpServer made with that IP. The
 * server's callbacks drive the screen: a spinner when a file starts, then a row with the file's
 * name and readable size, after which the list scrolls to the bottom. The server belongs to this
 * activity and is stopped in onDestroy.
 */
package com.mm.switchphone.harmony;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;

import java.io.File;

import kotlin.Unit;
import unnamed.WifiConnector;

/**
 * Receiving screen of the Harmony transfer: shows this phone's address as a QR code (what
 * SendHarActivity2 takes as IP_ADDRESS), listens with TcpServer and lists each received file.
 */
public class ReceiveHarActivity extends BaseActivity<ReceivePresenter> implements ReceiveView {

    @BindView(R.id.receive_scroll)
    public ScrollView receiveScroll;
    @BindView(R.id.loading_view)
    public View loadingView;
    @BindView(R.id.qr_code_image)
    public ImageView qrCodeImage;
    @BindView(R.id.qrcode_view)
    public LinearLayout qrcodeView;
    @BindView(R.id.wifi_name_text)
    public TextView wifiNameText;
    @BindView(R.id.receive_list)
    public LinearLayout receiveList;

    private TcpServer tcpServer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ip = WifiConnector.getIpAddress(this);
        wifiNameText.setText(getString(R.string.har_wifi_address, WifiConnector.getConnectedSsid(this), ip));
        // The QR bitmap is handed to a callback, so it is set through runOnUiThread to touch the
        // view on the main thread; returning Unit.INSTANCE satisfies the Kotlin function type.
        new QrCodeGenerator(this).generateQrCode(ip, bitmap -> {
            runOnUiThread(() -> qrCodeImage.setImageBitmap(bitmap));
            return Unit.INSTANCE;
        });
        FileReceiver fileReceiver = new FileReceiver();
        // Kept in a field so onDestroy can stop this same server.
        tcpServer = new TcpServer(ip);
        // TcpServer runs these on the main thread: a spinner while a file arrives, then its row.
        tcpServer.start(() -> Unit.INSTANCE, (name, size) -> {
            loadingView.setVisibility(View.VISIBLE);
            return Unit.INSTANCE;
        }, (name, path) -> {
            TextView row = new TextView(this);
            // The size shown is read from the saved file on disk, not from the size announced when
            // the file started, which this screen ignores.
            row.setText(new File(path).getName() + "  " + fileReceiver.getReadableFileSize(new File(path).length()));
            receiveList.addView(row);
            loadingView.setVisibility(View.GONE);
            // post defers the scroll until the new row has been laid out, so fullScroll reaches
            // the real bottom including that row.
            receiveScroll.post(() -> receiveScroll.fullScroll(View.FOCUS_DOWN));
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE, null);
    }

    @Override
    public void onDestroy() {
        // Stops the server started in onCreate so it does not outlive this screen.
        tcpServer.stop();
        super.onDestroy();
    }

    @Override
    public ReceivePresenter createPresenter() {
        return new ReceivePresenter(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_receive_har;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }
}
