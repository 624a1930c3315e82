/*
 * Tests the phone-to-phone link by QR code. LocalHotspot makes the local-only hotspot start at
 * once with a fixed SSID and password, and openHotspot waits until the receiver shows its QR and
 * listens. The sender's scanner reads a picture file named by the switchphone.camera property. It
 * then registers a network callback that the test fires by hand, after which it connects to the
 * DHCP server address set in openScanner. await drives the main looper on a real-time deadline and
 * is reused by IosPeerTest. Other tests cover retries over the joined Wi-Fi, a fresh scan after
 * failed tries, main-thread delivery, the QR text and web-mode scans.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import static com.mm.switchphone.modules.switchPhone.ui.RadarProtocolTest.machineAddress;
import static com.mm.switchphone.modules.switchPhone.ui.RadarTransferTest.selected;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.utils.WifiApService;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import unnamed.QrCodeBitmaps;
import unnamed.SwitchPhoneView;
import unnamed.WifiApPresenter;

/**
 * Phone to phone by QR code: the receiver's hotspot screen draws the Wi-Fi QR, the sender's
 * camera (the switchphone.camera picture) reads it, joins that hotspot and reaches the receiver's
 * server on 8003, where SendActivity sends it two files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrScanTest.LocalHotspot.class)
public class QrScanTest {
    /**
     * The SSID holds non-ASCII characters, so the QR text must carry them through encoding and
     * decoding.
     */
    static final String SSID = "热点-Pixel", PWD = "k7Qm2x9d";

    /** The system's local-only hotspot: it opens at once under SSID and PWD. */
    @Implements(WifiManager.class)
    public static class LocalHotspot extends ShadowWifiManager {
        /**
         * The real WifiManager is needed to build its inner LocalOnlyHotspotReservation.
         */
        @RealObject WifiManager wifi;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // onStarted is called at once, on the calling thread, and the handler is ignored.
            callback.onStarted(wifi.new LocalOnlyHotspotReservation(new SoftApConfiguration.Builder()
                    .setSsid(SSID).setPassphrase(PWD, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()));
        }
    }

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (AppContext.getInstance() == null) {
            AppContext.instance = (AppContext) app;
            LitePal.initialize(app);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeSockets() {
        MyServer.close();
        if (ClientThread.mClientThread != null) ClientThread.mClientThread.close();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of wall time. Each pass sleeps 20 ms and advances the looper
        // by 20 ms, so delayed posts fire in step with the work on other threads.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The hotspot screen, once it shows the hotspot's QR and its server listens (needs LocalHotspot). */
    static ReceiveActivity openHotspot(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GPS is switched on before the screen starts.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class, intent).setup().get();
        // The system runs the hotspot service the screen starts.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(WifiApService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // The screen is ready only when both the QR drawable and the static server socket are in
        // place.
        await(() -> receive.mQR.getDrawable() != null && MyServer.serverSocket != null && !MyServer.serverSocket.isClosed());
        return receive;
    }

    /** Points the camera at a picture of bitmap. */
    private static void cameraSees(Bitmap bitmap) throws Exception {
        // The frame goes to a temporary PNG file, and the camera code reads the path from the
        // switchphone.camera system property.
        File frame = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("switchphone.camera", frame.getPath());
    }

    /** The sender's scanner, its Wi-Fi set so that after joining, the hotspot's DHCP server is this machine. */
    private ScanQrActivity openScanner(Intent intent) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        byte[] ip = InetAddress.getByName(machineAddress()).getAddress();
        dhcp.serverAddress = (ip[0] & 0xFF) | (ip[1] & 0xFF) << 8 | (ip[2] & 0xFF) << 16 | (ip[3] & 0xFF) << 24;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        return Robolectric.buildActivity(ScanQrActivity.class, intent).setup().get();
    }

    /** A receiving screen that hands each argument of the calls named method to seen, and ignores the rest. */
    private static SwitchPhoneView screen(String method, Consumer<Object> seen) {
        // Every call on the proxy returns null. Only calls to the named method pass their first
        // argument to seen.
        return (SwitchPhoneView) Proxy.newProxyInstance(QrScanTest.class.getClassLoader(),
                new Class<?>[]{SwitchPhoneView.class}, (proxy, m, args) -> {
                    if (m.getName().equals(method)) seen.accept(args[0]);
                    return null;
                });
    }

    private static Bitmap wifiQr() {
        return QrCodeBitmaps.createQrBitmap("WIFI:T:WPA;S:" + SSID + ";P:" + PWD + ";R:1;;", 400, 400);
    }

    @Test
    public void scanningTheHotspotQrConnectsAndSendsTwoFiles() throws Exception {
        byte[] photo = new byte[5000], text = "qr note".getBytes();
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 7);
        File photoFile = new File(app.getCacheDir(), "qr.jpg"), textFile = new File(app.getCacheDir(), "qr.txt");
        Files.write(photoFile.toPath(), photo);
        Files.write(textFile.toPath(), text);
        // The two files are selected under types 2 and 5, and each is later read back from the
        // save folder for its type.
        selected(photoFile, 2);
        selected(textFile, 5);
        ReceiveActivity receive = openHotspot(new Intent(app, ReceiveActivity.class).putExtra("isSetupAp", true));
        assertTrue(receive.mApInfoTv.getText().toString().contains(SSID));
        // The camera sees exactly the bitmap the receiver drew, so this checks the receiver's QR
        // encoding and the scanner's decoding together.
        cameraSees(((BitmapDrawable) receive.mQR.getDrawable()).getBitmap());

        ScanQrActivity scan = openScanner(new Intent(app, ScanQrActivity.class).putExtra("packed", true));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // After decoding, the scanner asks for the network and registers a callback. The parsed
        // SSID and password are checked before onAvailable emulates the join.
        await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        assertEquals(SSID, scan.serverAddress);
        assertEquals(PWD, scan.password);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));

        await(scan::isFinishing);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("packed", false));
        // The receiver must count the sender as connected before SendActivity is built.
        await(() -> receive.connected);
        SendActivity send = Robolectric.buildActivity(SendActivity.class, next).setup().get();
        // As in RadarTransferTest: the sender's last progress step may land after the finish.
        await(() -> receive.transferDone && send.mLockIv.getVisibility() == View.VISIBLE && send.mProgressBar.getProgress() == 100);
        assertEquals(100, receive.mReceiveProgressBar.getProgress());
        assertArrayEquals(photo, Files.readAllBytes(new File(ServerThread.getSavePath(2), "qr.jpg").toPath()));
        assertArrayEquals(text, Files.readAllBytes(new File(ServerThread.getSavePath(5), "qr.txt").toPath()));
    }

    /** The receiver's server is not listening yet when the sender joins its Wi-Fi: the retries go over that Wi-Fi too. */
    @Test
    public void retriesGoOverTheJoinedWifi() throws Exception {
        cameraSees(wifiQr());
        ScanQrActivity scan = openScanner(new Intent(app, ScanQrActivity.class).putExtra("packed", true));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        Network wifi = ShadowNetwork.newInstance(1);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(wifi);
        // More than two attempts means several connections were refused before any server
        // listened.
        await(() -> scan.connectAttempts > 2);
        // The presenter's screen ignores every call, so here it serves only to start the server
        // thread.
        new WifiApPresenter(screen("", x -> { })).startServerThread();
        await(scan::isFinishing);
        // Every connect attempt, including the refused ones, must have bound a socket to the
        // joined Wi-Fi network.
        assertEquals(scan.connectAttempts, shadowOf(wifi).boundSocketCount());
    }

    /** Nothing answers the first scan; once the receiver listens, scanning its code again connects. */
    @Test
    public void aNewScanAfterAFailedConnectionConnects() throws Exception {
        cameraSees(wifiQr());
        ScanQrActivity scan = openScanner(new Intent(app, ScanQrActivity.class).putExtra("packed", true));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        // The first callbacks are copied, so the callback from the second scan can be told apart
        // by set difference.
        Set<ConnectivityManager.NetworkCallback> first = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        first.iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        // After 50 refused tries the scanner starts again and reads the same code.
        await(() -> shadowOf(cm).getNetworkCallbacks().size() > first.size());
        new WifiApPresenter(screen("", x -> { })).startServerThread();
        await(() -> MyServer.serverSocket != null && !MyServer.serverSocket.isClosed());
        Set<ConnectivityManager.NetworkCallback> second = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        // What remains is the callback registered by the second scan.
        second.removeAll(first);
        second.iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        await(scan::isFinishing);
        assertEquals(SendActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /** The hotspot's broadcast does not hold up the hotspot screen's main thread. */
    @Test
    public void theHotspotScreenKeepsRespondingWhileItsHotspotStarts() throws Exception {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class,
                new Intent(app, ReceiveActivity.class).putExtra("isSetupAp", true)).setup().get();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Creating the service and running the main looper to idle must take less than a second of
        // wall time.
        long start = System.currentTimeMillis();
        Robolectric.buildService(WifiApService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 1000);
        await(() -> receive.mQR.getDrawable() != null && MyServer.serverSocket != null && !MyServer.serverSocket.isClosed());
    }

    /** The sender's catalogue (sizes and counts per kind) reaches the receiving screen on its main thread. */
    @Test
    public void theSendersCatalogueReachesTheScreenOnTheMainThread() throws Exception {
        // The proxy runs on whatever thread the presenter uses, so the thread is stored in an
        // array for the test to read.
        Thread[] shownOn = new Thread[1];
        new WifiApPresenter(screen("isExchange", dirs -> shownOn[0] = Thread.currentThread())).startServerThread();
        await(() -> MyServer.serverSocket != null && !MyServer.serverSocket.isClosed());
        boolean[] linked = new boolean[1];
        // Connects to the presenter's server on this machine, and success() sets the flag that the
        // next await waits on.
        ClientThread.connect(new ClientThread.ConnnectCallBack() {
            @Override
            public void success() {
                linked[0] = true;
            }

            @Override
            public void fail() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public void onDeveiceNameGot(String[] deviceName) {
            }
        }, machineAddress());
        await(() -> linked[0]);
        File photoFile = new File(app.getCacheDir(), "cat.jpg");
        Files.write(photoFile.toPath(), new byte[4000]);
        FileInfo photo = new FileInfo();
        photo.setName(photoFile.getName());
        photo.setFilePath(photoFile.getPath());
        photo.setSize(photoFile.length());
        photo.setFileType(2);
        ClientThread.mClientThread.saveSendRecord("4KB");
        // One DivDirInfo per kind: the first kind has 4000 bytes in one file, and the other four
        // are empty.
        ClientThread.mClientThread.sendFileList(Collections.singletonList(photo), new DivDirInfo[]{new DivDirInfo(4000, 1),
                new DivDirInfo(0, 0), new DivDirInfo(0, 0), new DivDirInfo(0, 0), new DivDirInfo(0, 0)});
        await(() -> shownOn[0] != null);
        // The catalogue must reach the screen on the main looper's thread, not on the socket
        // thread.
        assertSame(Looper.getMainLooper().getThread(), shownOn[0]);
    }

    @Test
    public void hotspotQrTextFollowsTheWifiFormat() {
        Bitmap[] drawn = new Bitmap[1];
        // showWifiQr passes its QR to showAvatar, and decoding that bitmap must give the exact
        // expected text.
        new WifiApPresenter(screen("showAvatar", bitmap -> drawn[0] = (Bitmap) bitmap)).showWifiQr(SSID, PWD, true);
        assertEquals("WIFI:T:WPA;S:" + SSID + ";P:" + PWD + ";R:0;;", CaptureFragment.decode(drawn[0]));
    }

    @Test
    public void aScanInWebModeReturnsItsText() throws Exception {
        // In web mode the scanner does not join a network. It finishes and returns the decoded
        // text as the "data" extra, which WebTransferActivity reads in onActivityResult.
        cameraSees(QrCodeBitmaps.createQrBitmap("pair:5f3a-9c", 300, 300));
        ScanQrActivity scan = Robolectric.buildActivity(ScanQrActivity.class,
                new Intent(app, ScanQrActivity.class).putExtra("web", true)).setup().get();
        await(scan::isFinishing);
        assertEquals("pair:5f3a-9c", shadowOf(scan).getResultIntent().getStringExtra("data"));
    }
}
