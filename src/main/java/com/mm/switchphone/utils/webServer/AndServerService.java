/*
 * Owns both servers of browser transfer: onCreate starts them and subscribes to EventBus,
 * onDestroy unsubscribes and shuts both down, so they live exactly as long as the service. Each
 * start command sets the foreground state from its intent; isFront true promotes the service with
 * a notification, anything else drops it to the background and removes that notification.
 */
package com.mm.switchphone.utils.webServer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mm.switchphone.R;
import com.mm.switchphone.utils.webServer.model.DisconnectWeb;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

/**
 * Runs the web server the PC browser uses (AndServer, group "default", port 8081) and the
 * WebSocket (port 8082) that hands the page its pairing token. Extra "isFront": run as a
 * foreground service.
 */
public class AndServerService extends Service {
    /**
     * Always one above the web port, so changing WEB_PORT moves the socket with it.
     */
    public static final int WEB_SOCKET_PORT = ServerUtil.WEB_PORT + 1;

    private Server mServer;
    private final ServerManager mServerManager = new ServerManager();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        mServer = AndServer.webServer(this)
                .port(ServerUtil.WEB_PORT)
                .timeout(10, TimeUnit.SECONDS)
                .build();
        mServer.startup();
        mServerManager.Start(WEB_SOCKET_PORT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("isFront", false)) {
            Notification.Builder builder = new Notification.Builder(this);
            // From Android 8 a notification needs a channel; creating the same "web" id again does
            // not make a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("web", getString(R.string.web_transfer), NotificationManager.IMPORTANCE_LOW);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
                builder = new Notification.Builder(this, "web");
            }
            // Id 1 is reused, so a later foreground start replaces the same notification instead
            // of adding one.
            startForeground(1, builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.web_server_running)).build());
        } else {
            stopForeground(true);
        }
        // If the system kills the process, the service is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mServer.shutdown();
        mServerManager.Stop();
        super.onDestroy();
    }

    /**
     * The screen dropped the browser: tell the page (type "1").
     */
    @Subscribe
    public void onDisconnectWeb(DisconnectWeb disconnectWeb) {
        mServerManager.Disconnect("{\"message\":\"disconnect\",\"state\":\"success\",\"type\":\"1\"}");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound, only started and stopped.
        return null;
    }
}
