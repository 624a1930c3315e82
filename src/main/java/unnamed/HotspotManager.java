package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.mm.switchphone.base.AppContext;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * This phone's tethering hotspot, through WifiManager's hidden setWifiApEnabled (before Android 8;
 * needs the write-settings grant). Android 8 and later have no such call for apps: openAp then
 * asks for onRetry, whose WifiApService opens a local-only hotspot instead.
 */
public class HotspotManager {
    private static HotspotManager instance;

    public interface HotspotListener {
        /** error is empty when the hotspot is open; on failure ssid and pwd are empty. */
        void onResult(String error, String ssid, String pwd);

        /** No tethering hotspot can be opened here: open a local-only one (WifiApService). */
        void onRetry();
    }

    public static synchronized HotspotManager getInstance() {
        if (instance == null) {
            instance = new HotspotManager();
        }
        return instance;
    }

    public WifiManager wifiManager() {
        return (WifiManager) AppContext.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Whether this phone's tethering hotspot is on. */
    public boolean isApEnabled() {
        return WifiConnector.isHotspotEnabled(AppContext.getInstance());
    }

    public void openAp(HotspotListener listener) {
        Method method = setWifiApEnabled();
        if (method == null) {
            listener.onRetry();
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "AP_" + Build.MODEL;
        config.preSharedKey = String.format("%08d", new Random().nextInt(100000000));
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        boolean opened = false;
        try {
            wifiManager().setWifiEnabled(false);
            opened = (Boolean) method.invoke(wifiManager(), config, true);
        } catch (Exception e) {
            // Without the write-settings grant the call throws; the empty error asks for it.
            e.printStackTrace();
        }
        if (opened) {
            listener.onResult("", config.SSID, config.preSharedKey);
        } else {
            listener.onResult("", "", "");
        }
    }

    /** Turns the tethering hotspot off; true when it is off afterwards. */
    public boolean closeAp() {
        Method method = setWifiApEnabled();
        if (method != null) {
            try {
                method.invoke(wifiManager(), null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !isApEnabled();
    }

    /** Whether this phone can join another's hotspot: its own hotspot is closed first. */
    public boolean isClientReady() {
        return closeAp();
    }

    /** WifiManager's hidden setWifiApEnabled(WifiConfiguration, boolean), null from Android 8 on. */
    private Method setWifiApEnabled() {
        try {
            return WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
