/*
 * Drives the phone's web-transfer screen from the PC side, over HTTP on port 8081 and a WebSocket
 * on port 8082, against the server that the screen starts through AndServerService. The first test
 * pairs with the code pushed over the socket. It then uploads, lists, zips, serves and deletes
 * files, and checks that files outside shared storage are refused. It also checks that confirming
 * the back dialog disconnects the PC and invalidates the code. Media backs the device's image and
 * video tables with an in-memory SQLite database, so media paging and multi-delete run through
 * real SQL. The last test feeds a scanned PC code to the screen and checks what the relay
 * recorded.
 */
package com.mm.switchphone.modules.my.ui;

import static com.mm.switchphone.utils.webServer.RestrictUserInterceptorTest.HTTP;
import static com.mm.switchphone.utils.webServer.RestrictUserInterceptorTest.awaitPort;
import static com.mm.switchphone.utils.webServer.RestrictUserInterceptorTest.call;
import static com.mm.switchphone.utils.webServer.RestrictUserInterceptorTest.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mm.switchphone.StandIns;
import com.mm.switchphone.utils.socket.ServerThread;
import com.mm.switchphone.utils.webServer.AndServerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.VendorApiServer;

/** The PC side of the web transfer, as the page does it, against the server the screen starts. */
@RunWith(RobolectricTestRunner.class)
public class WebTransferActivityTest {
    /**
     * Permissions are granted before setup() takes the activity through create, start and resume,
     * so any check made during those steps already sees them granted.
     */
    static WebTransferActivity startScreen(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        return Robolectric.buildActivity(WebTransferActivity.class).setup().get();
    }

    @Test
    public void pcPairsUploadsListsZipsDeletesAndBackDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebTransferActivity activity = startScreen(app);
        // Robolectric only records the services an activity starts. The test builds the service
        // from the recorded intent, and startCommand(0, 1) runs onStartCommand with flags 0 and
        // start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AndServerService.class.getName(), started.getComponent().getClassName());
        ServiceController<AndServerService> service = Robolectric.buildService(AndServerService.class, started).create().startCommand(0, 1);
        try {
            // Both ports must be open before any request: 8081 answers HTTP and 8082 carries the
            // WebSocket.
            awaitPort(8081);
            awaitPort(8082);
            // The listener runs on the WebSocket client's thread, so messages pass through a
            // blocking queue that the test polls with a timeout.
            BlockingQueue<String> socket = new LinkedBlockingQueue<>();
            WebSocket ws = HTTP.newWebSocket(new Request.Builder().url("ws://127.0.0.1:8082/").build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    socket.add(text);
                }
            });
            // The first socket message is a JSON object whose "message" field is the pairing code
            // the PC page would display.
            String token = new JSONObject(socket.poll(10, TimeUnit.SECONDS)).getString("message");
            // The same code is tried again after the disconnect at the end, where it must fail.
            assertEquals("{\"state\":\"success\"}", get("/connect?code=" + token));
            assertTrue(get("/phoneMessage").contains("\"state\":\"success\""));
            // Screen updates are posted to the main looper, so it is idled before mConnectedView
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.mConnectedView.getVisibility());

            RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "hello phone");
            // The file goes as the multipart part "files[]", and its name is also given in the
            // query string.
            String upload = new String(call("/upload?name=a.txt", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("files[]", "a.txt", text).build()), "UTF-8");
            assertEquals("{\"state\":\"success\"}", upload);
            // Uploads from the web land in the WEB folder under ServerThread.SAVE_DIR, which is
            // also where the test writes b.bin by hand.
            File web = new File(ServerThread.SAVE_DIR, "WEB");
            File a = new File(web, "a.txt");
            shadowOf(Looper.getMainLooper()).idle();
            // After the posted updates run, the first entry of receivedFiles is the upload, at
            // progress 100.
            assertEquals("a.txt", activity.receivedFiles.get(0).name);
            assertEquals(100, activity.receivedFiles.get(0).progress);
            assertTrue(get("/listFiles?dir=" + web.getPath()).contains("\"filename\":\"a.txt\""));

            // The 100000 random bytes come from seed 7, so the same content is produced on every
            // run.
            byte[] bytes = new byte[100000];
            new java.util.Random(7).nextBytes(bytes);
            File b = new File(web, "b.bin");
            Files.write(b.toPath(), bytes);
            // The zip request URL-encodes this JSON before FormBody encodes the form once more,
            // while the delete request below sends the JSON as it is. The server handles both
            // forms.
            String files = "[\"" + a.getPath() + "\",\"" + b.getPath() + "\"]";
            byte[] zip = call("/download.zip", new FormBody.Builder().add("files", URLEncoder.encode(files, "UTF-8")).build());
            // Entries are read back in the order the paths were listed: a.txt, then b.bin.
            ZipInputStream entries = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
            ZipEntry entry = entries.getNextEntry();
            assertEquals("a.txt", entry.getName());
            assertEquals("hello phone", new String(entries.readAllBytes(), "UTF-8"));
            assertEquals("b.bin", entries.getNextEntry().getName());
            assertArrayEquals(bytes, entries.readAllBytes());
            // The zip leaves a record on the screen that shows only after the posted work runs,
            // hence the idle before reading uploadItems.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(100, activity.uploadItems.get(0).size);

            // Requesting a stored file's absolute path as the URL path returns its raw bytes.
            assertArrayEquals(bytes, call(b.getPath(), null));
            // Only a.txt is listed, so b.bin must survive the delete.
            call("/delete", new FormBody.Builder().add("files", "[\"" + a.getPath() + "\"]").build());
            assertFalse(a.exists());
            assertTrue(b.exists());

            // The app's own files, outside the shared storage, are neither served, zipped nor deleted.
            File own = new File(app.getFilesDir(), "own.txt");
            Files.write(own.toPath(), "app data".getBytes("UTF-8"));
            // The app's private file, requested by path, must not come back with its content.
            assertFalse(get(own.getPath()).contains("app data"));
            String mine = "[\"" + own.getPath() + "\"]";
            zip = call("/download.zip", new FormBody.Builder().add("files", URLEncoder.encode(mine, "UTF-8")).build());
            // A zip of refused paths is still a valid archive, but it has no entries.
            assertEquals(null, new ZipInputStream(new java.io.ByteArrayInputStream(zip)).getNextEntry());
            call("/delete", new FormBody.Builder().add("files", mine).build());
            assertTrue(own.exists());

            // Back opens a confirmation dialog. Its positive button ends the session, the socket
            // then sends a message of type "1", and the connected view is hidden.
            activity.onBackPressed();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", new JSONObject(socket.poll(10, TimeUnit.SECONDS)).getString("type"));
            assertEquals(View.GONE, activity.mConnectedView.getVisibility());
            assertEquals("{\"state\":\"error\"}", get("/connect?code=" + token));
            // cancel() drops the WebSocket at once, without a close handshake.
            ws.cancel();
        } finally {
            // The finally block ensures the service's onDestroy runs even when an assertion fails.
            service.destroy();
        }
    }

    /** The device's MediaStore as SQLite tables, so selections, pages and deletes run as on a phone. */
    public static class Media extends ContentProvider {
        /**
         * This static field is shared between the provider instance and the tests, which both fill
         * it through add and count its rows directly. It exists only after onCreate, so
         * setupContentProvider must run before add.
         */
        static SQLiteDatabase db;

        /** A file in the shared storage and its row; a photo's path comes as bytes with the text's end mark, as a phone's cursor gives it. */
        static File add(String table, String name, String mime, int age) throws Exception {
            // Each file holds 10 bytes, which matches the _size stored for its row.
            File f = new File(Environment.getExternalStorageDirectory(), name);
            Files.write(f.toPath(), new byte[10]);
            ContentValues v = new ContentValues();
            if (table.equals("images")) {
                v.put("_data", (f.getPath() + "\0").getBytes("UTF-8"));
            } else {
                v.put("_data", f.getPath());
            }
            v.put("_display_name", name);
            v.put("_size", 10);
            v.put("mime_type", mime);
            // Dates are the negated age, so a larger age means an older item. Photos p0, p1 and p2
            // get dates 0, -1 and -2, and a newest-first order lists them as p0, p1, p2.
            v.put("date_added", -age);
            v.put("date_modified", -age);
            db.insert(table, null, v);
            return f;
        }

        @Override
        public boolean onCreate() {
            // create(null) opens a database that exists only in memory and is lost with the
            // process.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // The columns carry no types, so SQLite keeps each value as given, and the image
                // path stays a blob.
                db.execSQL("create table " + table + " (_id integer primary key, _data, _display_name, _size, mime_type, date_added, date_modified)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sort);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(1), selection, args);
        }

        /**
         * Only query and delete reach the database; the other operations return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Fetches one page of /media_list and collects the filenames from the array named after the
     * type, such as "photoData", in the order the server returns them.
     */
    private static List<String> names(String type, int page, int num) throws Exception {
        JSONArray list = new JSONObject(get("/media_list?type=" + type + "&page=" + page + "&num=" + num)).getJSONArray(type + "Data");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("filename"));
        }
        return names;
    }

    /** Photos and videos page by page (an unreadable video left out, a 3GP one in), and two videos deleted at once. */
    @Test
    public void pcListsMediaPageByPageAndDeletesSeveral() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under the "media" authority, so MediaStore URIs resolve to it.
        // This also runs onCreate, which creates db before the rows below are added.
        Robolectric.setupContentProvider(Media.class, "media");
        for (int i = 0; i < 3; i++) {
            Media.add("images", "p" + i + ".jpg", "image/jpeg", i);
        }
        File bad = Media.add("video", "bad.mp4", "video/mp4", 0);
        File c = Media.add("video", "c.mp4", "video/mp4", 2);
        File d = Media.add("video", "d.mp4", "video/mp4", 3);
        for (File video : new File[]{bad, Media.add("video", "clip.3gp", "video/3gpp", 1), c, d}) {
            // Each video, bad.mp4 included, gets a duration of 1000, but the exception registered
            // next makes reading bad.mp4 fail.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException("unreadable"));
        startScreen(app);
        // Only create() runs for this service. That is enough for port 8081 to open, as awaitPort
        // confirms.
        ServiceController<AndServerService> service = Robolectric.buildService(AndServerService.class, shadowOf(app).getNextStartedService()).create();
        try {
            awaitPort(8081);
            // Three photos, two per page: page 1 holds p0 and p1, and page 2 holds p2.
            assertEquals(List.of("p0.jpg", "p1.jpg"), names("photo", 1, 2));
            assertEquals(List.of("p2.jpg"), names("photo", 2, 2));
            // The pages are cut from the rows before the unreadable file is dropped. With ages bad
            // 0, clip 1, c 2 and d 3, page 1 is bad, clip and c, which shows as two names, and
            // page 2 is d.
            assertEquals(List.of("clip.3gp", "c.mp4"), names("video", 1, 3));
            assertEquals(List.of("d.mp4"), names("video", 2, 3));

            // The "type" field marks the paths as videos, and both the files and their rows go.
            // The video table drops from four rows to two.
            call("/delete", new FormBody.Builder().add("files", "[\"" + c.getPath() + "\",\"" + d.getPath() + "\"]").add("type", "video").build());
            assertFalse(c.exists());
            assertEquals(2, DatabaseUtils.queryNumEntries(Media.db, "video"));
        } finally {
            service.destroy();
        }
    }

    /** The QR code of the PC page is linked to this phone's address through the vendor's relay. */
    @Test
    public void scannedPcCodeIsLinkedToThisPhoneThroughTheRelay() throws Exception {
        // The API server records each pairing it receives, keyed by code, for the check at the
        // end.
        VendorApiServer api = StandIns.api();
        WebTransferActivity activity = startScreen(RuntimeEnvironment.getApplication());
        // Request code 1000 with extra "data" has the same shape as the result ScanQrActivity
        // returns in web mode.
        activity.onActivityResult(1000, 0, new Intent().putExtra("data", "pc-code"));
        assertEquals(View.VISIBLE, activity.mProgressBar.getVisibility());
        // Each check advances the main looper's clock by 5 seconds, until the relay call completes
        // and the progress bar is hidden.
        StandIns.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return activity.mProgressBar.getVisibility() == View.GONE;
        });
        // The relay links the scanned code to this phone's address with the HTTP port, as
        // "address:8081".
        assertEquals(activity.currentIpAddress + ":8081", api.pairings.get("pc-code"));
        // No toast means the screen reported no error.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getLatestToast());
    }
}
