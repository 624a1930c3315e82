/*
 * Gives callers an Android Context and an AppCompatActivity, and is notified through onConnected
 * and through showDevice for a FoundDevice.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 提供一个Android的背景下，以及一个该背景下从一个活动的版本。
 *
 */
public interface ContextHost {
    Context getContext();

    AppCompatActivity getActivity();

    void onConnected();

    void showDevice(DeviceDiscoveryThread.FoundDevice device);
}
