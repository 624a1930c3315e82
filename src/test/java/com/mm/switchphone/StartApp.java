/*
 * Launches the app's launcher activity under Robolectric at a 360x640 dp size with native
 * graphics, so views draw real pixels. After each step the main looper runs. show() then lets a
 * second of delayed work pass, draws the given root into a bitmap, prints the visible texts and
 * writes target/start-<step>.png. The steps must run in order, since each reads the screen the
 * previous click left.
 */
package com.mm.switchphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the launcher Activity that the manifest names, with the real
 * AppContext, as a user would drive it: the privacy dialog, Agree, the Home tab, the Me tab, back.
 * Prints the texts on screen and saves a PNG of each step under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is the first activity that answers MAIN/LAUNCHER for this package; with
        // none, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy dialog is optional: it is drawn and agreed to only when the latest dialog is
        // showing, so a start without it goes straight to the home screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            show("1-privacy-dialog", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_sure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        show("2-home", activity.getWindow().getDecorView());
        activity.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("3-me", activity.getWindow().getDecorView());
        activity.onBackPressed();
        // Back is expected to open a dialog, and the latest one is drawn; if no dialog was ever
        // shown, this throws NullPointerException.
        show("4-back", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static void show(String step, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A root that has not been laid out has zero width or height, and createBitmap then
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + step + ":" + texts);
        // The target directory must already exist, or FileOutputStream fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-" + step + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collect(View view, StringBuilder texts) {
        // Hidden or fully off-screen views are skipped with all their children, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons are TextViews too, so their labels appear; texts come out depth-first, each on
        // its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
