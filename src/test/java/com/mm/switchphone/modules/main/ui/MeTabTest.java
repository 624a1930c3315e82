/*
 * Checks the Me tab of MainActivity, with privacy agreement stored in setUp so no consent dialog
 * appears. openMeTab builds the activity, taps tab_me and idles the looper. The tests cover the
 * device name and IP line, which moves from a looked-up address to the Wi-Fi address when a
 * NetworkStateChanged event reaches the default EventBus. They also cover the easy-install entry
 * and its checkbox, which follows the running InstallAccessibilityService and the
 * InstallAccessibilityOn preference, and a device-ID report that happens once and is remembered in
 * sendedImei.
 */
package com.mm.switchphone.modules.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;
import com.mm.switchphone.model.NetworkStateChanged;
import com.mm.switchphone.modules.my.ui.AccessibilityActivity;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import com.mm.switchphone.widget.InstallAccessibilityService;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.VendorApiServer;

/** The Me tab as the launcher shows it, after the user agreed to the privacy policy at an earlier start. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesUtils.getInstance().putBoolean("agreedPrivacy", true);
        // Taken from the application, so that shadowOf(wifi) changes the same manager the activity
        // reads.
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Called before any activity is built; the first test expects the tab's lookup to end with
        // 127.0.0.1.
        StandIns.ipLookup();
    }

    private MainActivity openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void showsDeviceNameAndPublicIpThenWifiIpAfterNetworkChange() throws Exception {
        // Wi-Fi is off first, so the tab shows the looked-up address rather than a Wi-Fi one.
        wifi.setWifiEnabled(false);
        MainActivity main = openMeTab();
        TextView ip = main.findViewById(R.id.ip_tv);
        assertEquals("Device: " + Build.MODEL, ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
        // The looked-up address arrives later, so the text is awaited rather than asserted at
        // once.
        StandIns.await(() -> "127.0.0.1".equals(ip.getText().toString()));

        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        // Posting CONNECTED makes the tab reread the connection info set just above; the 500 ms
        // idle lets a delayed update run.
        EventBus.getDefault().post(new NetworkStateChanged(NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("192.168.1.23", ip.getText().toString());
    }

    @Test
    public void easyInstallOpensAccessibilitySettingsThenTheGuideThenTurnsOff() {
        MainActivity main = openMeTab();
        StandIns.click(main.findViewById(R.id.easy_install_layout));
        // The tap first opens the system accessibility settings; 400 ms of looper time later the
        // AccessibilityActivity guide follows.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(AccessibilityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the service on and nothing stored, the box shows on; the first tap turns it off for good.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, InstallAccessibilityService.class);
        shadowOf(main.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // With the stored choice removed, the box follows only whether the service is running.
        SharedPreferencesUtils.getInstance().remove("InstallAccessibilityOn");
        // onResume is called directly so the fragment rereads the service state and the
        // preference.
        main.myFragment.onResume();
        assertTrue(main.myFragment.mEasyInstallCb.isChecked());
        StandIns.click(main.findViewById(R.id.easy_install_layout));
        // The tap stored an off choice, so the box stays unchecked after resume even though the
        // service still runs.
        main.myFragment.onResume();
        assertFalse(main.myFragment.mEasyInstallCb.isChecked());
    }

    @Test
    public void reportsTheDeviceIdOnce() throws Exception {
        VendorApiServer api = StandIns.api();
        int before = api.deviceReports.size();
        // The permission and the device ID let the activity read the ID it reports.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The report waits for the sheet's confirm_button; sendedImei becomes true only after that
        // tap.
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        sheet.findViewById(R.id.confirm_button).performClick();
        StandIns.await(() -> SharedPreferencesUtils.getInstance().getBoolean("sendedImei", false));
        // before points at the first report this test adds, since the server's list may hold
        // reports from earlier tests.
        assertEquals("860000000000001", api.deviceReports.get(before).get("imei"));

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep and idle give a second report time to happen; none must, and no sheet may show
        // once sendedImei is set.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(before + 1, api.deviceReports.size());
    }
}
