/*
 * Robolectric tests for the file picker and the screens around it, run against files written under
 * external storage and an in-process MediaStore. setUp fills the Media provider, opens the picker
 * from Home's send button and waits until every page has loaded, then lays out the window so list
 * rows exist to click. Selection lives in AppContext.fileInfoMap, shared by all pages and screens.
 * The tests check that a choice on one page or screen shows up in the counts, checkboxes and send
 * buttons of the others, and that leaving the picker clears it.
 */
package com.mm.switchphone.modules.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.harmony.SendHarActivity2;
import com.mm.switchphone.modules.main.ui.MainActivity;
import com.mm.switchphone.modules.main.ui.TransmitChooseActivity;
import com.mm.switchphone.modules.switchPhone.ui.ChooseFileToSendActivity;
import com.mm.switchphone.modules.switchPhone.ui.SendActivity;
import com.mm.switchphone.modules.switchPhone.ui.TransmitActivity;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.ui.FileFragment;
import com.mm.switchphone.modules.transmit.ui.PictureFragment;
import com.mm.switchphone.modules.transmit.ui.StorageFragment;
import com.mm.switchphone.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The file picker that Home's send opens, on files made on the device's storage and in its MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * The device's MediaStore: rows of images, audio, video and files (a table per path segment), kept to those whose
     * column named by the selection holds one of its values.
     */
    public static class Media extends ContentProvider {
        /**
         * Static and cleared in setUp, so each test sees only the rows setUp adds.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        /**
         * Writes a file of size zero bytes under external storage, creating its folders. A
         * non-null table also adds a MediaStore-like row with _id equal to the row count plus one.
         * Its bucket_id is the parent path's hashCode and its bucket name is the parent folder's
         * name, which is how "DCIM/Camera" files become the "Camera" bucket.
         */
        static File add(String table, String path, int size, String mime) throws Exception {
            File f = new File(Environment.getExternalStorageDirectory(), path);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[size]);
            }
            if (table != null) {
                ContentValues v = new ContentValues();
                v.put("table", table);
                v.put("_id", rows.size() + 1);
                v.put("_data", f.getAbsolutePath());
                v.put("_display_name", f.getName());
                v.put("_size", size);
                v.put("mime_type", mime);
                v.put("bucket_id", f.getParent().hashCode());
                v.put("bucket_display_name", f.getParentFile().getName());
                rows.add(v);
            }
            return f;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection) {
                // As SQLite's cursor gives a text column as a blob: its bytes and the closing NUL.
                @Override
                public byte[] getBlob(int column) {
                    // Null columns stay null, so the picture row with no _data gives a null blob.
                    return isNull(column) ? null : (getString(column) + "\0").getBytes();
                }
            };
            for (ContentValues v : rows) {
                if (uri.getPathSegments().get(1).equals(v.getAsString("table"))
                        && (args == null || Arrays.asList(args).contains(v.getAsString(selection.split("=")[0].trim())))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A projected column the row lacks comes back as null.
                        row[i] = v.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Intent send;
    private TransmitChooseActivity picker;
    private FileFragment music;
    private PictureFragment pictures;
    private StorageFragment storage;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // Two audio, two image and five video rows on disk and in the store, then a report in the
        // file table and notes.txt on disk only. Storage's top level thus lists five entries:
        // Music, DCIM, Movies, Documents and notes.txt.
        Media.add("audio", "Music/song.mp3", 3000, "audio/mpeg");
        Media.add("audio", "Music/talk.mp3", 2000, "audio/mpeg");
        Media.add("images", "DCIM/Camera/a.jpg", 500, "image/jpeg");
        Media.add("images", "DCIM/Camera/b.jpg", 700, "image/jpeg");
        Media.add("video", "Movies/clip.mp4", 900, "video/mp4");
        // The types MediaStore keeps for these formats (the platform's MimeTypeMap).
        Media.add("video", "Movies/old.avi", 900, "video/avi");
        Media.add("video", "Movies/call.3gp", 900, "video/3gpp");
        Media.add("video", "Movies/film.mkv", 900, "video/x-matroska");
        Media.add("video", "Movies/web.flv", 900, "video/x-flv");
        // A picture whose path the MediaStore no longer has.
        ContentValues lost = new ContentValues(Media.rows.get(2));
        lost.put("_id", Media.rows.size() + 1);
        lost.putNull("_data");
        Media.rows.add(lost);
        Media.add("file", "Documents/report.pdf", 2048, "application/pdf");
        Media.add(null, "notes.txt", 100, null);
        // Home's send action starts the picker.
        SharedPreferencesUtils.getInstance().putBoolean("agreedPrivacy", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.send_layout).performClick();
        send = shadowOf(home).getNextStartedActivity();
        assertEquals(TransmitChooseActivity.class.getName(), send.getComponent().getClassName());
        picker = Robolectric.buildActivity(TransmitChooseActivity.class, send).setup().get();
        // Page order the tests rely on: 1 pictures, 2 videos, 3 music, 4 documents, 5 phone
        // storage, six tabs in all.
        music = (FileFragment) picker.fragments[3];
        pictures = (PictureFragment) picker.fragments[1];
        storage = (StorageFragment) picker.fragments[5];
        // Waits until every page has its list loaded, with storage showing its five entries,
        // before the first layout.
        StandIns.await(() -> music.fileList != null && pictures.items != null && storage.displayedFiles.size() == 5
                && ((FileFragment) picker.fragments[2]).fileList != null && ((FileFragment) picker.fragments[4]).fileList != null);
        layout();
    }

    /**
     * Runs pending main-thread work first, then measures the window at 480x1600 so lists bind the
     * rows that row() searches.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = picker.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /**
     * Searches only the rows currently laid out, matching the exact text of R.id.name, and throws
     * when none matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Idles the main looper after the click so that its posted effects are visible to the next
     * assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosesFilesOnTwoPagesSearchesAndSends() throws Exception {
        ViewGroup tabs = (ViewGroup) picker.mTab.getChildAt(0);
        assertEquals(6, tabs.getChildCount());
        assertEquals("Music", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertEquals("Phone storage", ((TextView) tabs.getChildAt(5)).getText().toString());
        // The video page lists all five video rows, clip.mp4 first.
        assertEquals("clip.mp4", ((FileFragment) picker.fragments[2]).fileList.get(0).getName());
        assertEquals(5, ((FileFragment) picker.fragments[2]).fileList.size());
        assertEquals("report.pdf", ((FileFragment) picker.fragments[4]).fileList.get(0).getName());
        assertEquals("Camera", pictures.items.get(0).displayName);
        assertEquals(View.GONE, picker.mSendView.getVisibility());

        click(row(music.mRecyclerView, "song.mp3"));
        assertEquals(View.VISIBLE, picker.mSendView.getVisibility());

        // The storage page enters a folder and back goes up again.
        click(row(storage.mRecyclerView, "Music"));
        StandIns.await(() -> storage.displayedFiles.size() == 2);
        picker.onBackPressed();
        StandIns.await(() -> storage.displayedFiles.size() == 5);
        layout();
        click(row(storage.mRecyclerView, "notes.txt"));
        // song.mp3 from the music page and notes.txt from storage make two entries. The music
        // page's counter shows the total across pages.
        assertEquals(2, AppContext.getInstance().fileInfoMap.size());
        assertTrue(music.mNumtv.getText().toString().startsWith("Selected 2 files"));

        // Select all on the pictures page adds its two photos, a second tap takes them out again.
        click(pictures.mAllSelectedView);
        assertEquals(4, AppContext.getInstance().fileInfoMap.size());
        assertTrue(pictures.mAllSelectedCb.isChecked());
        click(pictures.mAllSelectedView);
        assertEquals(2, AppContext.getInstance().fileInfoMap.size());

        // Search filters the page shown; back closes the search and lists everything again.
        picker.mViewPager.setCurrentItem(3);
        click(picker.mSearchIv);
        picker.mSearchEt.setText("TALK");
        assertEquals(1, music.adapter.getItemCount());
        picker.onBackPressed();
        assertEquals(View.GONE, picker.mSearchEt.getVisibility());
        assertEquals(2, music.adapter.getItemCount());

        // Send asks the kind of phone, then opens the radar screen with the selection kept.
        click(picker.mSendView);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.android_btn));
        Intent radar = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.mm.switchphone.modules.switchPhone.ui.RadarClientActivity", radar.getComponent().getClassName());
        assertTrue(radar.getBooleanExtra("packed", false));
        assertFalse(radar.getBooleanExtra("isIos", false));
        assertEquals(2, AppContext.getInstance().fileInfoMap.size());

        // Leaving the picker drops the selection everywhere.
        click(picker.findViewById(R.id.menu_back));
        assertTrue(picker.isFinishing());
        assertEquals(0, AppContext.getInstance().fileInfoMap.size());
        assertEquals(0, music.selectedFiles.size());
    }

    /**
     * Filled by onFailure with each exception EventBus caught in a subscriber while this test was
     * registered. Asserting on its toString lists those exceptions if any arrive.
     */
    private final List<Throwable> failures = new ArrayList<>();

    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    /**
     * The second picker is built while storage access is refused. The grant is then delivered to
     * its pictures page under request code 10, so that page starts loading just before the picker
     * is left.
     */
    @Test
    public void pagesStillWithoutTheirListsTakeTheResetWhenThePickerIsLeft() {
        // A second picker opened while storage access is refused: its pages list nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TransmitChooseActivity second = Robolectric.buildActivity(TransmitChooseActivity.class, send).setup().get();
        // Access allowed on the pictures page's request: its folders are still loading when the picker is left.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        second.fragments[1].onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        EventBus.getDefault().register(this);
        try {
            // Registration covers only the click that leaves the picker, so only exceptions raised
            // while the pages reset are collected.
            click(second.findViewById(R.id.menu_back));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(second.isFinishing());
        assertEquals("[]", failures.toString());
    }

    /**
     * SendActivity with "packed" false is the radar's send screen before any choice. After the
     * dialog's button is clicked and one second of main-looper time passes, it must show 2 photos
     * and 5 videos. The picture row with a null path is not counted among the three image rows.
     */
    @Test
    public void radarSendScreenCountsEveryPhotoAndVideoOnThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The send screen that the radar opens before anything is chosen: it asks for access, then counts each kind.
        ActivityController<SendActivity> screen = Robolectric.buildActivity(SendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendActivity.class).putExtra("packed", false)).setup();
        SendActivity radar = screen.get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIns.await(() -> radar.mPhotoNumTv.length() > 1 && radar.mVideoNumTv.length() > 1);
        assertEquals("2" + radar.getString(R.string.unit), radar.mPhotoNumTv.getText().toString());
        assertEquals("5" + radar.getString(R.string.unit), radar.mVideoNumTv.getText().toString());
        screen.destroy();
    }

    @Test
    public void harmonySendScreenCountsEveryPhotoAndVideoOnThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // Before anything is chosen, the harmony send screen counts each kind once it reaches the receiver.
        try (ServerSocket receiver = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<SendHarActivity2> screen = Robolectric.buildActivity(SendHarActivity2.class,
                    new Intent(RuntimeEnvironment.getApplication(), SendHarActivity2.class).putExtra("IP_ADDRESS", "127.0.0.1")).setup();
            SendHarActivity2 harmony = screen.get();
            StandIns.await(() -> harmony.mPhotoNumTv.length() > 1 && harmony.mVideoNumTv.length() > 1);
            // The harmony screen must show the same 2 photos and 5 videos, with its own items
            // suffix.
            assertEquals("2" + harmony.getString(R.string.items), harmony.mPhotoNumTv.getText().toString());
            assertEquals("5" + harmony.getString(R.string.items), harmony.mVideoNumTv.getText().toString());
            screen.destroy();
        }
    }

    @Test
    public void folderScreenChoiceReachesThePicturesPageAndTheSendButton() {
        // Tapping the first folder (Camera) on the pictures page starts ChooseFileToSendActivity,
        // which lists that folder's two photos.
        click(pictures.mRecyclerView.getChildAt(0));
        Intent open = shadowOf(picker).getNextStartedActivity();
        ChooseFileToSendActivity folder = Robolectric.buildActivity(ChooseFileToSendActivity.class, open).setup().get();
        assertEquals(2, folder.fileAdapter.getItemCount());

        // Select-all in the folder screen must reach the pictures page's folder item and both send
        // buttons. The second tap clears the selection and hides the picker's send button.
        click(folder.mAllSelectedCb);
        assertEquals(2, AppContext.getInstance().fileInfoMap.size());
        assertTrue(pictures.items.get(0).selected);
        assertEquals(View.VISIBLE, picker.mSendView.getVisibility());
        assertEquals(View.VISIBLE, folder.mSendView.getVisibility());

        click(folder.mAllSelectedCb);
        assertEquals(0, AppContext.getInstance().fileInfoMap.size());
        assertFalse(pictures.items.get(0).selected);
        assertEquals(View.GONE, picker.mSendView.getVisibility());
    }

    @Test
    public void sendMoreReturnsTheChoiceToTheSendScreen() throws Exception {
        // TransmitActivity is built on its own with no intent. Its storage page is laid out by
        // hand because the shared layout() only lays out the picker.
        TransmitActivity more = Robolectric.buildActivity(TransmitActivity.class).setup().get();
        StorageFragment page = (StorageFragment) more.fragments[5];
        StandIns.await(() -> page.displayedFiles.size() == 5);
        View root = more.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        click(row(page.mRecyclerView, "notes.txt"));
        assertEquals(View.VISIBLE, more.mSendView.getVisibility());
        click(more.mSendView);
        assertTrue(more.isFinishing());
        // Sending from this screen finishes it with result code 101 and keeps the one chosen file
        // in the selection.
        assertEquals(101, shadowOf(more).getResultCode());
        assertEquals(1, AppContext.getInstance().fileInfoMap.size());
    }

    @Test
    public void dragSelectsTheRowsUnderTheFingerAndLetsGoOfThoseItLeaves() {
        RecyclerView list = music.mRecyclerView;
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // All events share time t. Down on the first row plus a long click start drag selection,
        // and moving over the second row selects it too, giving 2.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        first.performLongClick();
        layout();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, second.getTop() + 5, 0));
        assertEquals(2, AppContext.getInstance().fileInfoMap.size());
        layout();
        // Moving back onto the first row and lifting lets go of the second row. Only the first
        // song, keyed by its path, remains.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, first.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, first.getTop() + 5, 0));
        assertEquals(1, AppContext.getInstance().fileInfoMap.size());
        assertNotNull(AppContext.getInstance().fileInfoMap.get(music.fileList.get(0).getFilePath()));
    }

    @Test
    public void selectionIsKeyedByPathAndTheFirstEntryStays() {
        // Two FileInfo objects with the same path count as one entry. The first one added is the
        // one kept, and contains and remove match by path. A FileInfo with no path matches
        // nothing.
        FileInfo first = new FileInfo();
        first.setFilePath("/sdcard/a.txt");
        FileInfo same = new FileInfo();
        same.setFilePath("/sdcard/a.txt");
        AppContext.getInstance().addFileInfo(first);
        AppContext.getInstance().addFileInfo(same);
        assertEquals(1, AppContext.getInstance().fileInfoMap.size());
        assertSame(first, AppContext.getInstance().fileInfoMap.get("/sdcard/a.txt"));
        assertTrue(AppContext.getInstance().containsFileInfo(same));
        AppContext.getInstance().removeFileInfo(same);
        assertFalse(AppContext.getInstance().containsFileInfo(first));
        assertFalse(AppContext.getInstance().containsFileInfo(new FileInfo()));
    }
}
