/*
 * Starts a local-only Wi-Fi hotspot when the service is created and broadcasts the hotspot's
 * network name and key to the app's own package, using action COM.AP.CREATED with extras ssid and
 * pwd. The reservation from the system is kept in hotspotReservation so it can be closed before a
 * restart and when the service is destroyed. Below Android O nothing is started and nothing is
 * broadcast.
 */
package com.mm.switchphone.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class WifiApService extends Service {

    public WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    public WifiApService() {
    }

    public final void startHotspot() {
        try {
            // An earlier reservation is closed first so that it releases the hotspot it holds.
            if (hotspotReservation != null) {
                hotspotReservation.close();
            }
            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @Override
                    public void onFailed(int reason) {
                        super.onFailed(reason);
                    }

                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                        super.onStarted(reservation);
                        hotspotReservation = reservation;
                        // The reservation is stored even when it or its configuration is null, but
                        // nothing is broadcast in that case.
                        if (reservation != null && reservation.getWifiConfiguration() != null) {
                            String SSID = reservation.getWifiConfiguration().SSID;
                            String password = reservation.getWifiConfiguration().preSharedKey;
                            Intent sendIntent = new Intent("COM.AP.CREATED");
                            // setPackage limits delivery to receivers inside this app.
                            sendIntent.setPackage(getPackageName());
                            sendIntent.putExtra("ssid", SSID);
                            sendIntent.putExtra("pwd", password);
                            sendBroadcast(sendIntent);
                        }
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                    }
                }, null);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        startHotspot();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the reservation releases the hotspot started in startHotspot.
        if (hotspotReservation != null) {
            hotspotReservation.close();
        }
        stopSelf();
    }
}
