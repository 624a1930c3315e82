/*
 * Broadcast receiver that calls its listener whenever a Wi-Fi state broadcast reports the enabled
 * state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

/**
 * WifiStateReceiver 侦听 wifi 打开事件
 */
public final class WifiStateReceiver extends BroadcastReceiver {

    @NonNull
    public final WifiEnabledListener listener;

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        // A missing extra defaults to 0, which is not WIFI_STATE_ENABLED, so such broadcasts are
        // ignored, as are all other states.
        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_ENABLED) {
            listener.onWifiEnabled();
        }
    }

    public WifiStateReceiver(@NonNull WifiEnabledListener listener) {
        this.listener = listener;
    }
}
