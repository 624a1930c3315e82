/*
 * Checks FeedbackActivity's submission against the server from StandIns.api(). The cases are text
 * with one attached picture, a refused second send, blank text, a denied phone-state permission,
 * and a reply signed with another key. setUp grants READ_PHONE_STATE, sets a device ID and builds
 * the activity. The submitting flag marks when a send is over, so each wait ends on it.
 */
package com.mm.switchphone.modules.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.VendorApiServer;
import unnamed.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private VendorApiServer api;
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        api = StandIns.api();
        ToastUtils.toast = null; // shared Toast of an earlier test's application
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // System.nanoTime makes the device ID differ on each run, so every test sends as a new
        // device.
        shadowOf(phone).setDeviceId("dev-" + System.nanoTime());
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void sendsTextAndPictureThenRefusesTooFrequent() throws Exception {
        int before = api.feedbacks.size();
        // Tapping the first slot starts the picture picker for a result. The result fed back below
        // holds one LocalMedia whose compressed path is a 7-byte file.
        StandIns.click(feedback.findViewById(R.id.iv_add_pic_0));
        File png = File.createTempFile("shot", ".png");
        // These are seven bytes, which the server records as the size of pic[0].
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setCompressPath(png.getPath());
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Once one picture is chosen, the next slot iv_add_pic_1 becomes visible.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_add_pic_1).getVisibility());

        send("The radar finds nothing");
        StandIns.await(() -> api.feedbacks.size() > before && !feedback.submitting);
        // Only the end is checked: a newline and then the typed text.
        assertTrue(api.feedbacks.get(before).get("message").endsWith("\nThe radar finds nothing"));
        assertEquals(Integer.valueOf(7), api.feedbackPictures.get(before).get("pic[0]"));
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // A successful send clears the input.
        assertEquals("", ((EditText) feedback.findViewById(R.id.feed_back_content_et)).getText().toString());

        send("Again");
        StandIns.await(() -> !feedback.submitting);
        // An immediate second send is refused as too frequent, and the server's count grows only
        // by the first.
        assertEquals(feedback.getString(R.string.feedback_is_too_frequent), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, api.feedbacks.size());
    }

    @Test
    public void refusesEmptyTextAndRecoversFromDeniedPermission() {
        // Text made only of spaces counts as empty: it is refused with a toast, and submitting
        // stays false.
        send("   ");
        assertEquals(feedback.getString(R.string.please_enter_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(false, feedback.submitting);

        // With the permission denied, the next send asks for it rather than submitting.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        send("Needs an answer");
        // the permission sheet is answered "deny": the form can be sent again
        feedback.getSupportFragmentManager().getFragments().forEach(f ->
                f.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1}));
        // After the deny result, with request code 42 and grant -1, submitting is false again and
        // the progress bar is hidden.
        assertEquals(false, feedback.submitting);
        assertEquals(View.GONE, feedback.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void badAnswerShowsFailure() throws Exception {
        // A server made with a different key; the activity is expected to reject its answers and
        // show feedback_fail.
        VendorApiServer otherKey = new VendorApiServer("ANOTHER_KEY");
        String host = System.getProperty("switchphone.api");
        // Sends go to the other server through the switchphone.api property; finally restores the
        // old value and stops the server, even when an assertion fails.
        System.setProperty("switchphone.api", otherKey.start());
        try {
            send("Signed with the wrong key");
            StandIns.await(() -> !feedback.submitting);
            assertEquals(feedback.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("switchphone.api", host);
            otherKey.stop();
        }
    }

    /**
     * Types the text and taps submit; the caller checks what follows.
     */
    private void send(String text) {
        ((EditText) feedback.findViewById(R.id.feed_back_content_et)).setText(text);
        StandIns.click(feedback.findViewById(R.id.feedback_submit_btn));
    }
}
