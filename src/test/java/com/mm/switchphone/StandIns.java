package com.mm.switchphone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.IpLookupServer;
import standin.VendorApiServer;

/**
 * The stand-in servers on loopback, started once per sandbox before the app reads their hosts.
 */
public class StandIns {
    private static VendorApiServer api;
    private static IpLookupServer ipLookup;

    public static synchronized VendorApiServer api() throws Exception {
        if (api == null) {
            api = new VendorApiServer("YOUR_SIGN_KEY");
            System.setProperty("switchphone.api", api.start());
        }
        return api;
    }

    public static synchronized IpLookupServer ipLookup() throws Exception {
        if (ipLookup == null) {
            ipLookup = new IpLookupServer("Loopback");
            System.setProperty("switchphone.iplookup", ipLookup.start());
        }
        return ipLookup;
    }

    /** FileProvider keeps the roots of the storage of the first test that used it; each test has its own. */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A tap, and the main looper run, so ButterKnife's debounce is open again for the next tap. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: network answers come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
