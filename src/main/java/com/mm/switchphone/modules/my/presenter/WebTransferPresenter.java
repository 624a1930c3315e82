/*
 * Presenter that runs the local web transfer server. startServer checks the media or storage
 * permissions that the Android version requires, and only when they are held does it start
 * AndServerService with isFront as an extra. stopService stops the same service. setIp registers a
 * scanned QR code with a server address and reports the outcome to the view. startedService
 * records that a start was requested.
 */
package com.mm.switchphone.modules.my.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.my.view.WebTransferView;
import com.mm.switchphone.utils.webServer.AndServerService;

import java.io.IOException;

import unnamed.AppApi;
import unnamed.PermissionRequest;

public class WebTransferPresenter extends BasePresenterImpl<WebTransferView> {
    /**
     * Because it is static, it is shared by every instance and outlives the presenter;
     * startService sets it, and stopService leaves it as it is.
     */
    public static boolean startedService = false;

    public WebTransferPresenter(WebTransferView webTransferView) {
        super.attachView(webTransferView);
    }

    /**
     * isFront is passed to the service as the "isFront" extra; what it changes is decided by the
     * service.
     */
    private void startService(boolean isFront) {
        startedService = true;
        Intent intent = new Intent(view.getActivity(), AndServerService.class);
        intent.putExtra("isFront",isFront);
        view.getActivity().startService(intent);
    }

    @SuppressLint("CheckResult")
    public void startServer(boolean isFront) {
        // From Android 13, storage access is split into per-media permissions, so all three must
        // be held before the server starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean granted = ContextCompat.checkSelfPermission(view.getActivity(), "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(view.getActivity(), "android.permission.READ_MEDIA_AUDIO") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(view.getActivity(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                startService(isFront);
            } else {
                // When any of them is missing, the request goes through the activity with request
                // code 10 and the server is not started here; it starts only on a later call, once
                // the permissions have been granted.
                view.getActivity().requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES},10);
            }

        } else {
            Log.i("UUU","xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
            // Older versions ask for WRITE_EXTERNAL_STORAGE; a denial leaves the server stopped
            // with no further action.
            new PermissionRequest(view.getActivity())
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        Log.i("UUU","granted:"+granted);
                        if (granted) {
                            startService(isFront);
                        }
                    });
        }
    }

    public void stopService() {
        Intent intent = new Intent(view.getActivity(), AndServerService.class);
        view.getActivity().stopService(intent);
    }

    public void setIp(String qr, String ip, String port) {
        // The outcome is reduced to a boolean for the view: the Boolean delivered on success is
        // not examined, so success always reports true, and any IOException reports false.
        AppApi.setServerIp(view.getContext(), qr, ip, port, new AppApi.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                view.scanQrConnectResult(true);
            }

            @Override
            public void onError(IOException e) {
                view.scanQrConnectResult(false);
            }
        });
    }
}
