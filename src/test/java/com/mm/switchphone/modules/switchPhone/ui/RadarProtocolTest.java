/*
 * Robolectric tests that drive the app's socket layer over real sockets on this machine: MyServer
 * listening on TCP port 8003, ClientThread as the sending side, and ConnectPresenter's UDP
 * discovery on ports set through system properties. Each test calls app() first, so the radar
 * properties name a non-loopback address of this host. Server callbacks are written as strings
 * into the shared events list, and await polls that list while running the main looper. The @After
 * method shuts the static server, the client thread and any discovery, so each test starts with
 * port 8003 free.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.ConnectPresenter;
import unnamed.ConnectView;
import unnamed.DeviceDiscoveryThread;

/**
 * The rules the radar transfer rests on: who may connect, what a lost link reports, which UDP
 * requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarProtocolTest {
    /**
     * Filled from the server's own thread through recorder() and read by await on the test thread,
     * so it is a synchronized list. It is never cleared inside a test, which is why the first test
     * can count two "created" entries.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only the UDP test sets this; closeSockets stops discovery only when it is non-null.
     */
    private ConnectPresenter radar;

    /** An IPv4 address of this machine other than 127.0.0.1, which MyServer refuses as "localhost". */
    static String machineAddress() throws Exception {
        // Walks every interface in the order the OS lists them and returns the first IPv4 address
        // that is not loopback. On a machine with several such addresses, the choice is whichever
        // comes first.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getHostAddress();
            }
        }
        throw new AssertionError("this machine has no IPv4 address besides loopback");
    }

    /**
     * Polls every 20 ms for up to 15 s. Between polls it idles Robolectric's main looper so that
     * work posted to the main thread runs; without that, a condition set from a main-thread
     * handler could never turn true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The app, with the radar pointed at this machine's address and two free UDP ports. */
    static AppContext app() throws Exception {
        // The UDP test later sends its requests to port 19300 on this same address.
        System.setProperty("switchphone.radar.broadcast", machineAddress());
        System.setProperty("switchphone.radar.port", "19300");
        System.setProperty("switchphone.radar.localPort", "19301");
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * Only created, connected and the device name at index 1 are recorded; the other callbacks are
     * ignored.
     */
    private MyServer.ConnectCallBack recorder() {
        return new MyServer.ConnectCallBack() {
            public void created() { events.add("created"); }
            public void connected() { events.add("connected"); }
            public void disconnect() { }
            public void isExchange(DivDirInfo[] divDirInfos) { }
            public void updateList(ArrayList<FileInfoMini> fileInfos) { }
            public void progress(long all, long length, String path, int type, long current) { }
            public void receiveDeviceName(String[] deviceNames) { events.add("name " + deviceNames[1]); }
        };
    }

    private void startServer() throws Exception {
        // createServer runs off the test thread, and the test waits for its created callback
        // before anyone connects.
        new Thread(() -> MyServer.createServer(recorder())).start();
        await(() -> events.contains("created"));
    }

    /**
     * Retries only on ConnectException, with 100 ms pauses. With i running 0..51 that is 52
     * attempts over about 5 s, covering the gap before the server socket listens again. Any other
     * IOException ends the loop at once.
     */
    private static Socket connect(String host) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket(host, 8003);
            } catch (java.net.ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @After
    public void closeSockets() throws InterruptedException {
        MyServer.close();
        if (ClientThread.mClientThread != null) ClientThread.mClientThread.close();
        if (radar != null) radar.stopDiscovery();
        // The socket threads see the close and call MyServer.close() themselves: let them finish
        // before the next test opens the static server again.
        Thread.sleep(500);
    }

    @Test
    public void aClientFromLocalhostIsDroppedAndTheServerListensAgain() throws Exception {
        app();
        startServer();
        try (Socket local = connect("127.0.0.1")) {
            assertEquals(-1, local.getInputStream().read());
        }
        await(() -> Collections.frequency(events, "created") == 2);
        try (Socket peer = connect(machineAddress())) {
            String hello = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
            // The first line the server writes to a peer is its JSON greeting, which must name the
            // android phone type; the connected callback must fire exactly once.
            assertTrue(hello, hello.contains("\"phoneType\":\"android\""));
            await(() -> events.contains("connected"));
            assertEquals(1, Collections.frequency(events, "connected"));
        }
    }

    /**
     * The receiver is a ReceiveActivity opened as a hotspot through QrScanTest. The sender
     * announces a 10000-byte file but writes only 3000 bytes and then drops the socket, so the
     * link is lost partway through that file.
     */
    @Test
    @Config(shadows = QrScanTest.LocalHotspot.class)
    public void theReceiverReportsALinkLostMidFile() throws Exception {
        AppContext app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ReceiveActivity receive = QrScanTest.openHotspot(new Intent(app, ReceiveActivity.class).putExtra("isSetupAp", true));
        try (Socket sender = connect(machineAddress())) {
            OutputStream out = sender.getOutputStream();
            // The handshake is a device-info JSON line, a line holding a single space, then one
            // line with the JSON array of files. The raw file bytes follow the array line.
            out.write(("{\"model\":\"M\",\"phoneType\":\"android\",\"phoneName\":\"Sender\"}\r\n \r\n"
                    + "[{\"name\":\"big.bin\",\"size\":10000,\"fileType\":5,\"random\":\"r1\"}]\r\n").getBytes());
            out.flush();
            // Here the data comes in a separate write after a pause; filesRightBehindTheirList...
            // covers bytes that arrive in the same write as the list.
            Thread.sleep(700);
            out.write(new byte[3000]);
            out.flush();
            // The socket closes only once the file has shown up in receivedFiles, so the loss is
            // seen while that file is in progress.
            await(() -> !receive.receivedFiles.isEmpty());
        }
        await(() -> receive.disconnected);
        // After the disconnect, the title must read the disconnected string, and the partial
        // file's row (random "r1") must stay not completed.
        assertEquals(app.getString(R.string.disconnected), ((TextView) receive.findViewById(R.id.menu_title)).getText().toString());
        assertFalse(LitePal.where("random = ?", "r1").find(FileDetails.class).get(0).isCompleted());
    }

    /** The phone's contacts: keeps what is inserted. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the rows outlive the provider instance. insert answers with an id equal to
         * the new row count, e.g. the third insert gives .../3.
         */
        static final List<ContentValues> rows = Collections.synchronizedList(new ArrayList<>());
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A contact entry carries its data inside the list in its content field. Only the 5 bytes of
     * hi.txt follow on the stream.
     */
    @Test
    public void aContactInTheListIsAddedToTheReceiversContacts() throws Exception {
        app();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        startServer();
        File saved = new File(ServerThread.getSavePath(5), "hi.txt");
        // The contact array is escaped so it can sit as a JSON string value. Its declared size is
        // the unescaped length: [{"nameStr":"Ann","phoneNum":["555 0100"]}] is 43 characters, so
        // size is 43.
        String book = "[{\\\"nameStr\\\":\\\"Ann\\\",\\\"phoneNum\\\":[\\\"555 0100\\\"]}]";
        try (Socket sender = connect(machineAddress())) {
            OutputStream out = sender.getOutputStream();
            out.write(("{\"model\":\"M\",\"phoneType\":\"android\",\"phoneName\":\"Sender\"}\r\n \r\n[{\"name\":\"Contact\",\"size\":"
                    + book.replace("\\", "").length() + ",\"content\":\"" + book + "\",\"fileType\":7,\"random\":\"c1\"},"
                    + "{\"name\":\"hi.txt\",\"size\":5,\"fileType\":5,\"random\":\"f1\"}]\r\n").getBytes());
            out.flush();
            Thread.sleep(700);
            out.write("hello".getBytes());
            out.flush();
            // Three inserts are expected for the one contact. The assertions below read the
            // display name from the second row and the number from the third.
            await(() -> Contacts.rows.size() == 3 && saved.length() == 5);
        }
        assertEquals("Ann", Contacts.rows.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("555 0100", Contacts.rows.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
    }

    /**
     * Three files with empty random keys and sizes 5, 0 and 3. Their bytes "hellobuy" come in the
     * same write as the list. The receiver must split them by the declared sizes: "hello",
     * nothing, "buy".
     */
    @Test
    public void filesRightBehindTheirListWithNoKeysAndOneEmptyAreSavedAndMarked() throws Exception {
        app();
        startServer();
        File[] saved = {new File(ServerThread.getSavePath(5), "plan.txt"), new File(ServerThread.getSavePath(5), "blank.txt"),
                new File(ServerThread.getSavePath(5), "todo.txt")};
        for (File file : saved) file.delete();
        try (Socket sender = connect(machineAddress())) {
            OutputStream out = sender.getOutputStream();
            out.write(("{\"model\":\"M\",\"phoneType\":\"android\",\"phoneName\":\"Sender\"}\r\n \r\n"
                    + "[{\"name\":\"plan.txt\",\"size\":5,\"fileType\":5,\"random\":\"\"},"
                    + "{\"name\":\"blank.txt\",\"size\":0,\"fileType\":5,\"random\":\"\"},"
                    + "{\"name\":\"todo.txt\",\"size\":3,\"fileType\":5,\"random\":\"\"}]\r\nhellobuy").getBytes());
            out.flush();
            await(() -> saved[2].length() == 3);
        }
        assertEquals("hello", new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals(0, Files.readAllBytes(saved[1].toPath()).length);
        assertEquals("buy", new String(Files.readAllBytes(saved[2].toPath())));
        for (File file : saved) {
            // Every file, the empty one included, must end up with a FileDetails row marked
            // completed. The check polls because the marking can lag behind the bytes on disk.
            await(() -> LitePal.where("path = ?", file.getPath()).find(FileDetails.class).get(0).isCompleted());
        }
    }

    /**
     * ClientThread connects to this machine's address as the sender. Once it reports success,
     * shutting the server must reach the sender as its disconnect callback.
     */
    @Test
    public void theSenderReportsThatTheReceiverWentAway() throws Exception {
        app();
        startServer();
        List<String> sender = Collections.synchronizedList(new ArrayList<>());
        ClientThread.connect(new ClientThread.ConnnectCallBack() {
            public void success() { sender.add("success"); }
            public void fail() { sender.add("fail"); }
            public void disconnect() { sender.add("disconnect"); }
            public void onDeveiceNameGot(String[] deviceName) { }
        }, machineAddress());
        await(() -> sender.contains("success"));
        MyServer.close();
        await(() -> sender.contains("disconnect"));
    }

    /**
     * The app's radar listens on 19300. A FIND_DEVICE_REQ carrying action "send" gets no answer
     * within the 1.5 s timeout. A packet with no type is then sent right before an ios request,
     * and the one reply read must be FIND_DEVICE_RSP.
     */
    @Test
    public void onlyFindRequestsWithoutTheSendActionAreAnswered() throws Exception {
        app();
        // The sending phone's radar, as RadarClientActivity starts it.
        radar = new ConnectPresenter(new ConnectView() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public AppCompatActivity getActivity() { return null; }
            public void showDevice(DeviceDiscoveryThread.FoundDevice device) { }
            public void onSendConfirmed() { }
            public void openSendAsServer() { }
        });
        radar.startDiscovery();
        try (DatagramSocket phone = new DatagramSocket()) {
            phone.setSoTimeout(1500);
            InetAddress listener = InetAddress.getByName(machineAddress());
            byte[] buffer = new byte[1024];
            byte[] busy = "{\"name\":\"Pad\",\"type\":\"FIND_DEVICE_REQ\",\"phoneType\":\"android\",\"action\":\"send\"}".getBytes();
            phone.send(new DatagramPacket(busy, busy.length, listener, 19300));
            try {
                phone.receive(new DatagramPacket(buffer, buffer.length));
                fail("a sending phone is not answered");
            } catch (SocketTimeoutException expected) {
            }
            byte[] typeless = "{\"name\":\"Pad\"}".getBytes();
            phone.send(new DatagramPacket(typeless, typeless.length, listener, 19300));
            byte[] iphone = "{\"name\":\"iPhone\",\"type\":\"FIND_DEVICE_REQ\",\"phoneType\":\"ios\"}".getBytes();
            phone.send(new DatagramPacket(iphone, iphone.length, listener, 19300));
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            phone.receive(reply);
            assertTrue(new String(buffer, 0, reply.getLength()).contains("\"type\":\"FIND_DEVICE_RSP\""));
        }
    }
}
