/*
 * Checks AboutActivity's version line and its update check against the server from StandIns.api(),
 * and calls CheckUpdateUtil.Companion.canUpgrade directly on hand-built release data. With version
 * code 65 installed, publishing 66 leads to a dialog titled with the new version name, while
 * publishing 65 leads to a toast instead. canUpgrade accepts 66 with an empty channel or
 * 1001_official, and refuses 66 with 1001_1005, an equal 65 and an empty code.
 */
package com.mm.switchphone.modules.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;
import com.mm.switchphone.modules.my.model.CheckUpdateBean;
import com.mm.switchphone.utils.CheckUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VendorApiServer;
import unnamed.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndOffersUpdateOnlyWhenNewer() throws Exception {
        VendorApiServer api = StandIns.api();
        // Cleared so the toast expected later is created for this test's application.
        ToastUtils.toast = null; // shared Toast of an earlier test's application
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version V3.4.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // Code 66 is above the installed 65; the reply comes back asynchronously, hence the wait
        // for a dialog.
        api.publish(66, "3.4.3", "Faster transfers", "http://127.0.0.1:1/new.apk", "", "", false);
        StandIns.click(about.findViewById(R.id.relative_update));
        StandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 3.4.3", shadowTitle(dialog));
        // Dismissed so the second check starts with no dialog open.
        dialog.dismiss();

        api.publish(65, "3.4.2", "", "", "", "", false);
        // Reset so the wait below can only be met by a toast from this second tap.
        ShadowToast.reset();
        StandIns.click(about.findViewById(R.id.relative_update));
        StandIns.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // An equal version code yields this fixed toast text rather than a dialog.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradesOnlyForHigherVersionCodeInThisChannel() {
        // the manifest's channel (BaiduMobAd_CHANNEL) is "official", the installed version code 65
        assertTrue(CheckUpdateUtil.Companion.canUpgrade(release("66", ""), RuntimeEnvironment.getApplication()));
        assertTrue(CheckUpdateUtil.Companion.canUpgrade(release("66", "1001_official"), RuntimeEnvironment.getApplication()));
        // The code is higher, but the channel does not match official, so the upgrade is refused.
        assertFalse(CheckUpdateUtil.Companion.canUpgrade(release("66", "1001_1005"), RuntimeEnvironment.getApplication()));
        // An equal code is not an upgrade.
        assertFalse(CheckUpdateUtil.Companion.canUpgrade(release("65", ""), RuntimeEnvironment.getApplication()));
        // An empty version code gives false rather than an exception.
        assertFalse(CheckUpdateUtil.Companion.canUpgrade(release("", ""), RuntimeEnvironment.getApplication()));
    }

    /**
     * Fills only versioncode and channel, both strings, in a new Result; the other fields keep
     * their defaults.
     */
    private static CheckUpdateBean.Data release(String versionCode, String channel) {
        CheckUpdateBean.Data data = new CheckUpdateBean.Data();
        data.result = new CheckUpdateBean.Result();
        data.result.versioncode = versionCode;
        data.result.channel = channel;
        return data;
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
