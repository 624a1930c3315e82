/*
 * Connects the device to a Wi-Fi network given its SSID, password and security type, and offers
 * static helpers for the current SSID, IP and hotspot state. connect stores its arguments in
 * fields. If Wi-Fi is off, it waits for the state broadcast, and onWifiEnabled then calls
 * connectWhenReady. connectWhenReady builds a WifiConfiguration and calls addAndEnable, which
 * registers StateChangeReceiver. That receiver reports success once the connected SSID equals
 * quotedSsid. On SDK 29 and above, connectSuggestion instead requests a Wi-Fi network through
 * ConnectivityManager.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiConnector {
    public static String LOG_TAG = "WifiManger";
    public Context context;

    public WifiManager wifiManager;
    public String ssid;
    public String password;
    public int securityType;
    public ConnectCallback callback;
    /**
     * Registered only while connect is waiting for Wi-Fi to turn on.
     */
    public WifiStateReceiver wifiEnabledReceiver;

    public WifiConnector(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiEnabledReceiver = new WifiStateReceiver(this::onWifiEnabled);
    }

    /**
     * The SSID is returned exactly as WifiInfo reports it, and StateChangeReceiver compares that
     * form with a quoted SSID.
     */
    public static String getConnectedSsid(Context context){
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * With the hotspot on, the address comes from a system property with a built-in default. With
     * Wi-Fi off, an empty string is returned.
     */
    public static String getIpAddress(Context context) {
        if (isHotspotEnabled(context)) {
            return System.getProperty("switchphone.gateway", "192.168.43.1");
        } else {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiMgr.isWifiEnabled()) {
                return "";
            }
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            return intToIp(wifiInfo.getIpAddress());
        }
    }

    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
                + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }

    /**
     * The hidden isWifiApEnabled method is called through reflection, and any reflection failure
     * yields false.
     */
    public static Boolean isHotspotEnabled(Context context) {
        try {
            WifiManager mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = mWifi.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(mWifi);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The receiver is unregistered first, so further state broadcasts do not start another
     * connection.
     */
    private void onWifiEnabled(){
        unregisterReceiver(context, wifiEnabledReceiver);
        connectWhenReady();
    }

    /**
     * Registration failures are swallowed, and a null receiver is ignored.
     */
    public static void registerReceiver(@NonNull final Context context, @Nullable final BroadcastReceiver receiver, @NonNull final IntentFilter filter) {
        if (receiver != null) {
            try {
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, and that
     * exception is ignored here.
     */
    public static void unregisterReceiver(@NonNull final Context context, @Nullable final BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Saved SSIDs are stored in quotes, so the plain SSID is wrapped before comparing. A null
     * list, or an exception such as one from a null SSID, yields null.
     */
    public final WifiConfiguration findConfiguration(String ssid){
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null){
            return null;
        }
        try{
            for (WifiConfiguration conf: configurations){
                if (conf.SSID.equals("\"" + ssid + "\"")) {
                    return conf;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The arguments are kept in fields because connectWhenReady may run later, from the
     * Wi-Fi-enabled broadcast.
     */
    public void connect(String ssid, String password, int securityType, ConnectCallback callback){
        this.callback = callback;
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
        if (!isWifiEnabled()) {
            registerReceiver(context, wifiEnabledReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            return;
        }
        connectWhenReady();
    }

    public boolean addAndEnable(WifiConfiguration config) {
        int netId = this.wifiManager.addNetwork(config);
        // The true argument asks the framework to disable other configured networks while
        // connecting to this one.
        boolean res = this.wifiManager.enableNetwork(netId, true);
        if (res) {
            // Any earlier state receiver is removed, so only one listens for the current attempt.
            unregisterReceiver();
            stateReceiver = new StateChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(stateReceiver, intentFilter);
        }
        return res;
    }

    public StateChangeReceiver stateReceiver;
    /**
     * Ignores other actions, states other than CONNECTED, and connections to other SSIDs. On a
     * match, it unregisters itself and reports success.
     */
    public class StateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null || !intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                return;
            }
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null || !networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                return;
            }
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            // quotedSsid is assigned in connectWhenReady before addAndEnable registers this
            // receiver.
            if (TextUtils.isEmpty(quotedSsid)){
                return;
            }
            if (!quotedSsid.equals(wifiInfo.getSSID())){
                return;
            }

            unregisterReceiver();
            if (callback != null){
                callback.onResult(true);
            }
        }
    }

    /**
     * Blocks the calling thread, polling every 100 ms for up to about 2.5 s, and then continues
     * whether or not Wi-Fi is enabled.
     */
    public void connectWhenReady(){
        final long startTime = System.currentTimeMillis();

        // Wait up to 2.5 seconds for Wi-Fi to become enabled
        while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
            try {
                if (System.currentTimeMillis() - startTime > 2500) {
                    break;
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Only a null password is rejected, so an empty password passes, and type 17 does not use
        // the password.
        if (ssid == null || password == null || ssid.equals("")) {
            Log.e(LOG_TAG, "addNetwork() ## nullpointer error!");
            callback.onError();
            return;
        }

        String quotedSsid = "\"" + this.ssid + "\"";
        // Stored before addAndEnable so that StateChangeReceiver can match the network it connects
        // to.
        this.quotedSsid  = quotedSsid;

        // Other types are only logged. createConfiguration then returns a configuration with just
        // the SSID set and all algorithm sets cleared.
        if (this.securityType != 17 && this.securityType != 18 && this.securityType != 19) {
            Log.e(LOG_TAG, "addNetwork() ## unknown type = " + this.securityType);
        }
        WifiConfiguration config = createConfiguration(this.ssid, password, this.securityType);
        boolean res = addAndEnable(config);
        // Success is not reported here. It arrives later from StateChangeReceiver.
        if (!res) {
            callback.onResult(false);
        }
    }
    public String quotedSsid;
    /**
     * Does nothing below SDK 29. PATTERN_PREFIX matches any SSID that starts with the given one.
     * The request removes the internet capability, and results go to networkCallback.
     */
    public void connectSuggestion(ConnectivityManager connectivityManager, String ssid, String pass, ConnectivityManager.NetworkCallback networkCallback) {

        if (Build.VERSION.SDK_INT < 29) return;

        final long startTime = System.currentTimeMillis();
        while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
            try {
                if (System.currentTimeMillis() - startTime > 2500){
                    break;
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(pass)
                .build();
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }

    /**
     * Removes any saved network with this SSID. If removal fails, the old object is reused, and
     * its sets are cleared so earlier settings do not mix in.
     */
    public WifiConfiguration createConfiguration(String ssid, String password, int type) {
        Log.e(LOG_TAG, "SSID = " + ssid + "## Type = " + type);
        WifiConfiguration conf = findConfiguration(ssid);
        if (conf != null && wifiManager.removeNetwork(conf.networkId)){
            conf = null;
        }

        if (conf == null){
            conf = new WifiConfiguration();
        }

        conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();

        conf.SSID = "\"" + ssid + "\"";

        // Type 17 gets no key management and an empty WEP key. Type 18 gets a shared-auth WEP key
        // and a hidden SSID. Type 19 gets a WPA-PSK key with TKIP and CCMP.
        if (type == 17) {
            conf.wepKeys[0] = "";
            conf.wepTxKeyIndex = 0;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            if (type == 18) {
                conf.hiddenSSID = true;
                conf.wepKeys[0] = "\"" + password + "\"";
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.wepTxKeyIndex = 0;
            } else {
                if (type == 19) {
                    conf.preSharedKey = "\"" + password + "\"";
                    conf.hiddenSSID = true;
                    conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.status = WifiConfiguration.Status.ENABLED;
                }
            }
        }

        return conf;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Asks to turn Wi-Fi on only when it is currently off.
     */
    public void enableWifi() {
        if (!isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * stateReceiver is not cleared here, so a repeated call throws inside the try and the
     * exception is caught.
     */
    public void unregisterReceiver() {
        try {
            if (stateReceiver != null){
                context.unregisterReceiver(stateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
