/*
 * Drives the app's web server over real HTTP to check how /connect and /dissconnect pair one
 * client code. The test clears the static pairing state, subscribes itself to the default EventBus
 * and creates AndServerService under Robolectric. It then waits for port 8081 and sends requests
 * through the shared OkHttp client. Replies are compared as raw JSON strings, and the WebConnect
 * events collected meanwhile are checked at the end.
 */
package com.mm.switchphone.utils.webServer;

import static org.junit.Assert.assertEquals;

import com.mm.switchphone.model.WebConnect;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The pairing rules of /connect and /dissconnect (only with the paired code), over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class RestrictUserInterceptorTest {
    static final String OK = "{\"state\":\"success\"}";
    static final String ERROR = "{\"state\":\"error\"}";
    static final String BASE = "http://127.0.0.1:8081";
    public static final OkHttpClient HTTP = new OkHttpClient();
    final List<Boolean> events = new ArrayList<>();

    public static byte[] call(String path, RequestBody post) throws Exception {
        Request.Builder request = new Request.Builder().url(BASE + path);
        // A null body sends a GET, otherwise a POST; reading the whole body blocks until the
        // server has answered.
        return HTTP.newCall(post == null ? request.build() : request.post(post).build()).execute().body().bytes();
    }

    public static String get(String path) throws Exception {
        return new String(call(path, null), "UTF-8");
    }

    /** The servers start on their own threads: wait until the port takes connections. */
    public static void awaitPort(int port) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds; if the port never opens it returns
        // anyway, and the first request then fails.
        for (int i = 0; i < 100; i++) {
            try {
                new java.net.Socket("127.0.0.1", port).close();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @Subscribe
    public void onWebConnect(WebConnect webConnect) {
        events.add(webConnect.success);
    }

    @Test
    public void firstCodeNeedsTheWebSocketThenOnlyThatCodeUntilDisconnect() throws Exception {
        // Both fields are static and could keep values from an earlier test in the same run, so
        // they are cleared before the service starts.
        RestrictUserInterceptor.code = "";
        ServerSocket.visitorToken = "";
        EventBus.getDefault().register(this);
        ServiceController<AndServerService> service = Robolectric.buildService(AndServerService.class).create();
        try {
            awaitPort(8081);
            assertEquals(ERROR, get("/connect?code=abc"));
            // Once a visitor token is set, the first code is accepted, and after that only the
            // same code until a disconnect that carries it.
            ServerSocket.visitorToken = "token";
            assertEquals(OK, get("/connect?code=abc"));
            assertEquals(ERROR, get("/connect?code=xyz"));
            assertEquals(OK, get("/connect?code=abc"));
            assertEquals(ERROR, get("/dissconnect"));
            assertEquals(OK, get("/connect?code=abc"));
            assertEquals(OK, get("/dissconnect?code=abc"));
            assertEquals(ERROR, get("/connect?code=abc"));
            // Exactly two events, a success and then a failure, so repeated connects with the
            // already paired code add none.
            assertEquals(List.of(true, false), events);
        } finally {
            // Runs even when an assertion fails, so the service is always destroyed and this
            // object always leaves the EventBus.
            service.destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
