/*
 * Drives MainActivity under Robolectric through three paths: privacy consent on a first start, the
 * tab switch and exit confirmation, and a later start where consent is already stored. Before each
 * test, firstStart clears the shared preferences and the UMConfigure initialized flag, so no test
 * sees what an earlier one stored. start() then builds the activity and idles the main looper
 * before any dialog is inspected.
 */
package com.mm.switchphone.modules.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mm.switchphone.R;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdCloseDialog;
import unnamed.PrivacyDialog;
import unnamed.TtAdInitializer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void firstStart() {
        // SharedPreferencesUtils and the stand-in keep their state across tests in one sandbox
        SharedPreferencesUtils.getInstance().clear();
        // Reset here so that the assertFalse(UMConfigure.initialized) before consent reflects only
        // this test.
        UMConfigure.initialized = false;
    }

    /**
     * setup() runs the activity through create, start and resume. The idle then runs tasks posted
     * to the main looper, so dialogs and fragments posted during startup exist before the test
     * looks for them.
     */
    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void firstStartAsksConsentThenShowsBothTabsAndAsksBeforeExit() {
        MainActivity activity = start();
        // With preferences cleared, the latest dialog must be the showing PrivacyDialog, and
        // analytics must still be off.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        assertFalse(UMConfigure.initialized);
        // One tap on btn_sure both stores agreedPrivacy as true and initializes analytics.
        privacy.findViewById(R.id.btn_sure).performClick();
        assertTrue(SharedPreferencesUtils.getInstance().getBoolean("agreedPrivacy", false));
        assertTrue(UMConfigure.initialized);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(activity.findViewById(R.id.send_layout).isShown());
        activity.findViewById(R.id.tab_me).performClick();
        // The idle lets the pager's page change and the Me fragment's view take effect before item
        // 1 is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.myFragment.getView().isShown());

        // Back does not finish at once: it shows an AdCloseDialog, and only its ok_tv finishes the
        // activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof AdCloseDialog && exit.isShowing());
        exit.findViewById(R.id.ok_tv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingConsentLeaves() {
        MainActivity activity = start();
        // Tapping cancel on the privacy dialog finishes the activity without storing agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SharedPreferencesUtils.getInstance().getBoolean("agreedPrivacy", false));
    }

    @Test
    public void laterStartSetsUpTheSdksOnceAndSkipsConsent() {
        SharedPreferencesUtils.getInstance().putBoolean("agreedPrivacy", true);
        TtAdInitializer.initialized = false;
        TTAdSdk.config = null;
        // With agreement stored, rerunning Application.onCreate sets up analytics and gives the ad
        // SDK a config at process start.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(UMConfigure.initialized);
        assertNotNull(TTAdSdk.config);
        // Config is cleared again before the activity starts, so a null afterwards shows the
        // activity did not configure the ad SDK a second time.
        TTAdSdk.config = null;
        start();
        assertNull(TTAdSdk.config);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }
}
