package unnamed;

/**
 * Told by WifiStateReceiver when Wi-Fi has been turned on.
 */
public interface WifiEnabledListener {
    void onWifiEnabled();
}
