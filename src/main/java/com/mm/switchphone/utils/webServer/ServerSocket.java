/*
 * Runs a WebSocket server that pairs with one client host at a time. onOpen accepts a connection
 * when no token is set or the caller's host name matches the paired one. It then replaces the
 * visitor list with that connection and sends it a fresh token in a JSON message; connections from
 * any other host are closed at once. The token is static and shared by all instances, while the
 * paired host name belongs to each instance.
 */
package com.mm.switchphone.utils.webServer;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ServerSocket extends WebSocketServer {
    public static String visitorToken;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * A copy-on-write list, so the broadcast loop can iterate while onOpen or onClose modify the
     * list, without a ConcurrentModificationException.
     */
    public List<WebSocket> visitors = new CopyOnWriteArrayList<>();
    public String mHostName;

    public ServerSocket(int port) {
        super(new InetSocketAddress(port));

    }

    public void SendMessageToUser(WebSocket conn, String destStr) {

        if (conn != null) {
            conn.send(destStr);
        }
    }

    public void clearVisitors() {
        visitorToken = "";
        visitors.clear();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        InetSocketAddress socketAddress = conn.getRemoteSocketAddress();
        String hostname = socketAddress.getHostName();
        // Only one visitor at a time: accept when none is paired yet or the same host reconnects
        if (TextUtils.isEmpty(visitorToken) || hostname.equals(mHostName)) {
            visitors.clear();
            visitors.add(conn);
            mHostName = hostname;
            visitorToken = newVisitorToken();
            SendMessageToUser(conn, "{\"message\":\"" + visitorToken + "\",\"state\":\"success\",\"type\":\"0\"}");
        } else {
            conn.close();
        }
    }

    private static String newVisitorToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff widens the byte to the range 0..255, so each byte gives exactly two hex
            // digits: 0x0a gives "0a" and -1 gives "ff". The 16 bytes therefore make a
            // 32-character token.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public void SendMessageToUser(String destStr) {
        for (WebSocket c : visitors) {
            if (c != null) {
                c.send(destStr);
            }
        }
    }

    /**
     * Removing the visitor leaves visitorToken set, so a different host is still refused until
     * clearVisitors runs.
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // 当客户端连接关闭
        visitors.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {

    }


}
