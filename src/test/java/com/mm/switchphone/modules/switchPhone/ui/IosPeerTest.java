/*
 * Covers both directions between this phone and an iOS peer (IosPeer) that connects to the phone's
 * server on port 8003 while the phone runs the local hotspot from QrScanTest.LocalHotspot. To
 * send, a file is selected first, and the iOS hotspot screen finishes once the peer connects and
 * starts SendActivity. The test runs that activity, and the peer's receiveBatch returns the files
 * keyed by name. To receive, the peer's sendBatch pushes three files under type 3, and the test
 * reads them from the matching save folder. setUp and closeSockets manage the static app context
 * and sockets that both tests share.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import static com.mm.switchphone.modules.switchPhone.ui.QrScanTest.await;
import static com.mm.switchphone.modules.switchPhone.ui.QrScanTest.openHotspot;
import static com.mm.switchphone.modules.switchPhone.ui.RadarProtocolTest.machineAddress;
import static com.mm.switchphone.modules.switchPhone.ui.RadarTransferTest.selected;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;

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

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import standin.IosPeer;

/** The iPhone modes: the iPhone (standin.IosPeer) joins the Android phone's hotspot and its server on 8003. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrScanTest.LocalHotspot.class)
public class IosPeerTest {
    private AppContext app;

    @Before
    public void setUp() {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // The app context and LitePal are set up only on the first run, when no instance exists
        // yet.
        if (AppContext.getInstance() == null) {
            AppContext.instance = app;
            LitePal.initialize(app);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void closeSockets() {
        // The server and client live in static fields, so they are closed after each test to keep
        // them from reaching the next one.
        MyServer.close();
        if (ClientThread.mClientThread != null) ClientThread.mClientThread.close();
    }

    @Test
    public void androidSendsToTheIphoneAsTheServer() throws Exception {
        byte[] photo = new byte[3000];
        // Byte i holds i * 7 truncated to a byte, so any shifted or lost byte makes the array
        // comparison fail.
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 7);
        File photoFile = new File(app.getCacheDir(), "dog.jpg");
        Files.write(photoFile.toPath(), photo);
        // Puts the photo on the send list under file type 2, through RadarTransferTest's helper.
        selected(photoFile, 2);
        // RadarClientActivity(isIos) "scan": the hotspot screen for the iPhone.
        ReceiveActivity receive = openHotspot(new Intent(app, ReceiveActivity.class).putExtra("isSetupAp", true)
                .putExtra("isIos", true).putExtra("connected", false).putExtra("packed", true));

        IosPeer iphone = new IosPeer(machineAddress(), "Anna's iPhone");
        // The batch is only wrapped here. It starts on its own thread after SendActivity is set up
        // and one line has been read from the connection.
        FutureTask<Map<String, byte[]>> batch = new FutureTask<>(iphone::receiveBatch);
        // The hotspot screen finishes once the peer has connected, and the activity it started
        // must be SendActivity.
        await(receive::isFinishing);
        Intent send = shadowOf(receive).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        Robolectric.buildActivity(SendActivity.class, send).setup();
        iphone.readLine();
        new Thread(batch).start();
        await(batch::isDone);
        assertArrayEquals(photo, batch.get().get("dog.jpg"));
        iphone.close();
    }

    @Test
    public void theIphoneSendsToAndroid() throws Exception {
        byte[] song = new byte[2500], memo = "call back at 5".getBytes();
        for (int i = 0; i < song.length; i++) song[i] = (byte) (i * 13);
        // LinkedHashMap keeps the send order song, blank, memo, so the zero-length file travels
        // between two non-empty ones.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("song.mp3", song);
        files.put("blank.mp3", new byte[0]);
        files.put("memo.mp3", memo);
        ReceiveActivity receive = openHotspot(new Intent(app, ReceiveActivity.class).putExtra("isSetupAp", true));

        IosPeer iphone = new IosPeer(machineAddress(), "Anna's iPhone");
        iphone.readLine();
        // sendBatch blocks, so it runs on another thread while await drives the main looper on the
        // test thread.
        FutureTask<Void> sent = new FutureTask<>(() -> {
            iphone.sendBatch(3, files);
            return null;
        });
        new Thread(sent).start();
        await(() -> receive.transferDone);
        // get() rethrows any exception that sendBatch raised.
        sent.get();
        assertArrayEquals(song, Files.readAllBytes(new File(ServerThread.getSavePath(3), "song.mp3").toPath()));
        assertArrayEquals(new byte[0], Files.readAllBytes(new File(ServerThread.getSavePath(3), "blank.mp3").toPath()));
        assertArrayEquals(memo, Files.readAllBytes(new File(ServerThread.getSavePath(3), "memo.mp3").toPath()));
        iphone.close();
    }
}
