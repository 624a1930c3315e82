package com.mm.switchphone.modules.switchPhone.ui;

import static com.mm.switchphone.modules.switchPhone.ui.RadarTransferTest.app;
import static com.mm.switchphone.modules.switchPhone.ui.RadarTransferTest.await;
import static com.mm.switchphone.modules.switchPhone.ui.RadarTransferTest.machineAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.switchPhone.bean.DivDirInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the radar transfer rests on: who may connect, what a lost link reports, which UDP
 * requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarProtocolTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private RadarClientActivity radar;

    private MyServer.ConnectCallBack recorder() {
        return new MyServer.ConnectCallBack() {
            public void created() { events.add("created"); }
            public void connected() { events.add("connected"); }
            public void disconnect() { events.add("disconnect"); }
            public void isExchange(DivDirInfo[] divDirInfos) { }
            public void updateList(ArrayList<FileInfoMini> fileInfos) { events.add("list"); }
            public void progress(long all, long length, String path, int type, long current) { }
            public void receiveDeviceName(String[] deviceNames) { events.add("name " + deviceNames[1]); }
        };
    }

    private void startServer() throws Exception {
        new Thread(() -> MyServer.createServer(recorder())).start();
        await(() -> events.contains("created"));
    }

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
        if (radar != null) radar.finish();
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
            assertTrue(hello, hello.contains("\"phoneType\":\"android\""));
            await(() -> events.contains("connected"));
            assertEquals(1, Collections.frequency(events, "connected"));
        }
    }

    @Test
    public void theReceiverReportsALinkLostMidFile() throws Exception {
        app();
        startServer();
        try (Socket sender = connect(machineAddress())) {
            OutputStream out = sender.getOutputStream();
            out.write(("{\"model\":\"M\",\"phoneType\":\"android\",\"phoneName\":\"Sender\"}\r\n \r\n"
                    + "[{\"name\":\"big.bin\",\"size\":10000,\"fileType\":5,\"random\":\"r1\"}]\r\n").getBytes());
            out.flush();
            Thread.sleep(700);
            out.write(new byte[3000]);
            out.flush();
            await(() -> events.contains("list"));
        }
        await(() -> events.contains("disconnect"));
        assertFalse(LitePal.where("random = ?", "r1").find(FileDetails.class).get(0).isCompleted());
    }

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

    @Test
    public void onlyFindRequestsWithoutTheSendActionAreAnswered() throws Exception {
        app();
        radar = Robolectric.buildActivity(RadarClientActivity.class).setup().get();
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
            byte[] iphone = "{\"name\":\"iPhone\",\"type\":\"FIND_DEVICE_REQ\",\"phoneType\":\"ios\"}".getBytes();
            phone.send(new DatagramPacket(iphone, iphone.length, listener, 19300));
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            phone.receive(reply);
            assertTrue(new String(buffer, 0, reply.getLength()).contains("\"type\":\"FIND_DEVICE_RSP\""));
        }
    }
}
