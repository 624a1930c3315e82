/*
 * Drives TcpServer directly with a plain socket that writes the wire format: a "total:N" message,
 * a "fileList:" JSON array of name, size and index, then the files' raw bytes back to back in list
 * order. The start callbacks record each saved path in savedPaths and set disconnected. Each test
 * waits on those with await before checking the files' contents. Header pieces are separated by
 * 300 ms sleeps where they must be read apart. Several tests merge or split pieces so that the
 * receiver has to count bytes rather than rely on read boundaries.
 */
package com.mm.switchphone.harmony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mm.switchphone.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
    private boolean disconnected;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts the receiver and connects a raw sender to it. */
    private Socket startReceiverAndConnect() throws Exception {
        server = new TcpServer("127.0.0.1");
        // The lambdas return Unit.INSTANCE because the callbacks are Kotlin function types; the
        // third gets (name, path) for each saved file and the fourth marks a disconnect.
        server.start(() -> Unit.INSTANCE, (name, size) -> Unit.INSTANCE, (name, path) -> {
            savedPaths.add(path);
            return Unit.INSTANCE;
        }, () -> {
            disconnected = true;
            return Unit.INSTANCE;
        }, null);
        // The server may not be listening yet, so connecting is retried: attempts at i = 0 to 51,
        // 100 ms apart, about 5 s in all, before the last refusal is thrown.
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
        // Byte i of the large file is (i * 7) cut to 8 bits, a pattern in which a shifted offset
        // shows up as a mismatch.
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
        // saved(0) and saved(1) follow the order of the save callbacks, here the list order: the
        // receiver must stop s.txt after 10 bytes and carry the other 6000 into l.bin.
        assertArrayEquals(small, saved(0));
        assertArrayEquals(large, saved(1));
    }

    @Test
    public void zeroByteFilesAreSavedWithoutWaitingForData() throws Exception {
        try (Socket socket = startReceiverAndConnect()) {
            sendHeader(socket.getOutputStream(), 3, "[{\"name\":\"e0.txt\",\"size\":0,\"index\":0},{\"name\":\"a.txt\",\"size\":5,\"index\":1},{\"name\":\"e1.txt\",\"size\":0,\"index\":2}]");
            // Only the five bytes of a.txt are sent and the socket stays open, so e0.txt must be
            // saved before any data, and e1.txt after it from its zero size alone.
            socket.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            StandIns.await(() -> savedPaths.size() == 3);
        }
        assertEquals(0, saved(0).length);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), saved(1));
        assertEquals(0, saved(2).length);
    }

    @Test
    public void aFileListSplitAcrossReadsIsReadWhole() throws Exception {
        byte[] list = "fileList:[{\"name\":\"相片.txt\",\"size\":5,\"index\":0}]".getBytes(StandardCharsets.UTF_8);
        // The cut falls inside the first character of the name.
        int cut = "fileList:[{\"name\":\"".length() + 1;
        try (Socket socket = startReceiverAndConnect()) {
            OutputStream out = socket.getOutputStream();
            out.write("total:1".getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(300);
            out.write(list, 0, cut);
            out.flush();
            Thread.sleep(300);
            out.write(list, cut, list.length - cut);
            out.flush();
            Thread.sleep(300);
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.flush();
            StandIns.await(() -> savedPaths.size() == 1);
        }
        // The name arrives whole only if the receiver joins both reads before decoding; decoding
        // each half alone would spoil the character.
        assertTrue(savedPaths.get(0).endsWith("/相片.txt"));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), saved(0));
    }

    @Test
    public void fileBytesInTheReadOfTheFileListGoToTheFiles() throws Exception {
        // 0xff and 0xfe never occur in UTF-8 text, and a zero and a newline follow them, so the
        // split must count bytes rather than decode text or look for separators.
        byte[] small = {(byte) 0xff, (byte) 0xfe, 0, '\n', (byte) 0xe7};
        byte[] large = new byte[6000];
        for (int i = 0; i < large.length; i++) large[i] = (byte) (i * 7);
        ByteArrayOutputStream listAndFiles = new ByteArrayOutputStream();
        listAndFiles.write("fileList:[{\"name\":\"s.bin\",\"size\":5,\"index\":0},{\"name\":\"l.bin\",\"size\":6000,\"index\":1}]".getBytes(StandardCharsets.UTF_8));
        listAndFiles.write(small);
        listAndFiles.write(large);
        try (Socket socket = startReceiverAndConnect()) {
            OutputStream out = socket.getOutputStream();
            out.write("total:2".getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(300);
            // No pause follows the list: the list, s.bin and l.bin share one write, so the bytes
            // read together with the list must go to the files.
            out.write(listAndFiles.toByteArray());
            out.flush();
            StandIns.await(() -> savedPaths.size() == 2);
        }
        assertArrayEquals(small, saved(0));
        assertArrayEquals(large, saved(1));
    }

    @Test
    public void aListedFileWithNoSizeIsReadToTheEnd() throws Exception {
        try (Socket socket = startReceiverAndConnect()) {
            // b.txt has no size, so after a.txt takes "hello", b.txt receives everything up to the
            // end of the stream.
            sendHeader(socket.getOutputStream(), 2, "[{\"name\":\"a.txt\",\"size\":5,\"index\":0},{\"name\":\"b.txt\",\"index\":1}]");
            socket.getOutputStream().write("helloworld".getBytes(StandardCharsets.UTF_8));
            // Shutting down only the output side ends the stream the server reads, which is what
            // lets b.txt finish.
            socket.shutdownOutput();
            StandIns.await(() -> savedPaths.size() == 2);
        }
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), saved(0));
        assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), saved(1));
    }

    @Test
    public void aFileCutShortBySenderIsNotSaved() throws Exception {
        try (Socket socket = startReceiverAndConnect()) {
            sendHeader(socket.getOutputStream(), 1, "[{\"name\":\"cut.txt\",\"size\":10,\"index\":0}]");
            // Five of the ten announced bytes are sent, then the stream ends.
            socket.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
            socket.shutdownOutput();
            StandIns.await(() -> disconnected);
        }
        // The cut file fires only the disconnect callback: no save, and no cut.txt left in
        // Downloads/SwitchPhone.
        assertTrue(savedPaths.isEmpty());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SwitchPhone");
        assertFalse(new File(saved, "cut.txt").exists());
    }
}
