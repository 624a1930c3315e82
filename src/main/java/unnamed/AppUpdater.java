package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update offer: a dialog with the new version and its notes; "Update" downloads the APK
 * (with a notification) and hands it to the system installer.
 */
public class AppUpdater {

    private static final String CHANNEL = "app_update";

    private final Builder b;

    private AppUpdater(Builder builder) {
        b = builder;
    }

    public void start() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(b.activity)
                .setTitle("New version " + b.versionName)
                .setMessage(b.updateContent)
                .setCancelable(!b.forceUpdate)
                .setPositiveButton("Update", (d, which) -> download());
        if (!b.forceUpdate) {
            dialog.setNegativeButton("Later", (d, which) -> {
                if (b.callback != null) {
                    b.callback.cancel();
                }
            });
        }
        dialog.show();
    }

    private void download() {
        File file = new File(b.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), b.filename);
        // An earlier download of the same version is installed as it is unless reDownload is set.
        if (!b.reDownload && file.exists()) {
            PackageInfo info = b.activity.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            if (info != null && info.versionCode == b.versionCode) {
                finish(file);
                return;
            }
        }
        if (b.callback != null) {
            b.callback.start();
        }
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(b.url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                int total = (int) response.body().contentLength();
                int current = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        int done = current;
                        b.activity.runOnUiThread(() -> progress(done, total));
                    }
                }
                b.activity.runOnUiThread(() -> finish(file));
            } catch (Exception e) {
                b.activity.runOnUiThread(() -> {
                    notificationManager().cancel(b.notificationId);
                    if (b.callback != null) {
                        b.callback.onError(e);
                    }
                });
            }
        }).start();
    }

    private void progress(int current, int total) {
        if (b.callback != null) {
            b.callback.onProgress(current, total);
        }
        if (b.showNotification) {
            NotificationCompat.Builder n = notification().setOngoing(true).setOnlyAlertOnce(true)
                    .setProgress(total, current, total <= 0);
            if (b.showPercentage && total > 0) {
                n.setContentText(current * 100L / total + "%");
            }
            notificationManager().notify(b.notificationId, n.build());
        }
    }

    private void finish(File file) {
        if (b.showNotification) {
            NotificationCompat.Builder n = notification().setContentText("Download complete").setAutoCancel(true);
            n.setDefaults((b.vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0) | (b.sound ? NotificationCompat.DEFAULT_SOUND : 0));
            notificationManager().notify(b.notificationId, n.build());
        }
        if (b.callback != null) {
            b.callback.onFinish(file);
        }
        if (b.autoInstall) {
            Uri uri = FileProvider.getUriForFile(b.activity, b.activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            b.activity.startActivity(intent);
        }
    }

    private NotificationCompat.Builder notification() {
        return new NotificationCompat.Builder(b.activity, CHANNEL).setSmallIcon(b.smallIcon)
                .setContentTitle(b.filename);
    }

    private NotificationManager notificationManager() {
        NotificationManager manager = (NotificationManager) b.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Update", NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    public static class Builder {
        private final Activity activity;
        private String url;
        private String filename;
        private int smallIcon;
        private boolean showNotification;
        private boolean showPercentage;
        private int versionCode;
        private String versionName;
        private String updateContent;
        private boolean autoInstall;
        private boolean reDownload;
        private int notificationId;
        private boolean vibrate;
        private boolean sound;
        private boolean forceUpdate;
        private UpdateCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
        }

        public void setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
        }

        public void setShowPercentage(boolean showPercentage) {
            this.showPercentage = showPercentage;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
        }

        public void setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
        }

        public void setReDownload(boolean reDownload) {
            this.reDownload = reDownload;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public void setUpdateCallback(UpdateCallback callback) {
            this.callback = callback;
        }

        public AppUpdater build() {
            return new AppUpdater(this);
        }
    }
}
