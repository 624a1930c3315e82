package com.mm.switchphone.harmony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mm.switchphone.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The receiver's framing rules: a raw sender on loopback writes the Harmony protocol to TcpServer.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpServerFramingTest {

    private TcpServer server;
    private final List<String> savedPaths = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts the receiver and connects a raw sender to it. */
    private Socket startReceiverAndConnect() throws Exception {
        server = new TcpServer("127.0.0.1");
        server.start(() -> Unit.INSTANCE, (name, size) -> Unit.INSTANCE, (name, path) -> {
            savedPaths.add(path);
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE, null);
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", 8080);
            } catch (java.net.ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Writes the header messages with the pauses the protocol's framing relies on. */
    private static void sendHeader(OutputStream out, int total, String fileListJson) throws Exception {
        out.write(("total:" + total).getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(300);
        out.write(("fileList:" + fileListJson).getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(300);
    }

    private byte[] saved(int i) throws Exception {
        return Files.readAllBytes(Paths.get(savedPaths.get(i)));
    }

    @Test
    public void bytesOfTheNextFileInTheSameReadAreKept() throws Exception {
        byte[] small = "0123456789".getBytes(StandardCharsets.UTF_8);
        byte[] large = new byte[6000];
        for (int i = 0; i < large.length; i++) large[i] = (byte) (i * 7);
        byte[] both = new byte[small.length + large.length];
        System.arraycopy(small, 0, both, 0, small.length);
        System.arraycopy(large, 0, both, small.length, large.length);
        try (Socket socket = startReceiverAndConnect()) {
            sendHeader(socket.getOutputStream(), 2, "[{\"name\":\"s.txt\",\"size\":10,\"index\":0},{\"name\":\"l.bin\",\"size\":6000,\"index\":1}]");
            // Both files in one write: the first read holds the end of one file and the start of the next.
            socket.getOutputStream().write(both);
            socket.getOutputStream().flush();
            StandIns.await(() -> savedPaths.size() == 2);
        }
        assertArrayEquals(small, saved(0));
        assertArrayEquals(large, saved(1));
    }

    @Test
    public void zeroByteFilesAreSavedWithoutWaitingForData() throws Exception {
        try (Socket socket = startReceiverAndConnect()) {
            sendHeader(socket.getOutputStream(), 3, "[{\"name\":\"e0.txt\",\"size\":0,\"index\":0},{\"name\":\"a.txt\",\"size\":5,\"index\":1},{\"name\":\"e1.txt\",\"size\":0,\"index\":2}]");
            socket.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            StandIns.await(() -> savedPaths.size() == 3);
        }
        assertEquals(0, saved(0).length);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), saved(1));
        assertEquals(0, saved(2).length);
    }
}
