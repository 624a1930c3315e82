/*
 * Checks how HotspotManager chooses a hotspot under Robolectric. Asking it to open one ends in
 * onRetry, never in onResult, and whether the phone is ready to join a network follows whether its
 * own access point is on. TetheringOn, applied to a single test through @Config, makes WifiManager
 * report that the access point is on. setUp fills AppContext.instance only when it is still null.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.wifi.WifiManager;

import com.mm.switchphone.base.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import unnamed.HotspotManager;

@RunWith(RobolectricTestRunner.class)
public class HotspotManagerTest {

    /** The user has turned on tethering, which an app cannot turn off from Android 8 on. */
    @Implements(WifiManager.class)
    public static class TetheringOn extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Before
    public void setUp() {
        if (AppContext.getInstance() == null) AppContext.instance = (AppContext) RuntimeEnvironment.getApplication();
    }

    @Test
    public void android8UpAsksForTheLocalOnlyHotspot() {
        // A one-element array lets the anonymous listener record the call. The assert right after
        // openAp needs the callback to have run already.
        boolean[] retried = {false};
        HotspotManager.getInstance().openAp(new HotspotManager.HotspotListener() {
            @Override
            public void onResult(String error, String ssid, String pwd) {
                fail("no tethering hotspot for apps: " + error);
            }

            @Override
            public void onRetry() {
                retried[0] = true;
            }
        });
        assertTrue(retried[0]);
    }

    @Test
    public void aPhoneWithoutHotspotIsReadyToJoin() {
        // The default Wi-Fi shadow has no access point on, so the phone counts as ready to join
        // another network.
        assertFalse(HotspotManager.getInstance().isApEnabled());
        assertTrue(HotspotManager.getInstance().isClientReady());
    }

    @Test
    @Config(shadows = TetheringOn.class)
    public void aTetheringPhoneIsNotReadyToJoin() {
        assertTrue(HotspotManager.getInstance().isApEnabled());
        assertFalse(HotspotManager.getInstance().isClientReady());
    }
}
