/*
 * Checks HistoryActivity's two tabs of LitePal-stored transfer records: listing, loading further
 * pages as the first list scrolls, opening files, and ticking records or single files for
 * deletion. Each test starts with both tables empty. record() writes a completed DeviceRecord and
 * one FileDetails per file, linked by recordId. file() writes zero-filled files under SwitchPhone
 * on external storage. row() lays a list out so the wanted row exists before it is clicked.
 * Records of type 0 appear on the first tab and type 1 on the second.
 */
package com.mm.switchphone.modules.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mm.switchphone.StandIns.await;
import static com.mm.switchphone.StandIns.click;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;
import com.mm.switchphone.modules.my.adapter.CustomViewStatePagerAdapter;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void emptyHistory() throws Exception {
        // Runs with the two table clears before every test, so nothing from an earlier test is
        // listed.
        StandIns.forgetFileProviderRoots();
        LitePal.deleteAll(FileDetails.class);
        LitePal.deleteAll(DeviceRecord.class);
    }

    /** Writes a finished record and its files the way the receiving/sending side of a transfer does. */
    private static DeviceRecord record(int type, String sender, long date, File... files) {
        DeviceRecord record = new DeviceRecord();
        record.setSender(sender);
        record.setDate(date);
        record.setType(type);
        record.setPhoneType(1);
        // The size is the sum of the file lengths, stored as text from FileUtils.formatBytes; a
        // record with no files gets the text for zero bytes.
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        record.setSize(FileUtils.formatBytes(size));
        record.setCompleted(true);
        // Saving first gives the record the id that each detail's recordId needs below.
        record.save();
        List<FileDetails> details = new ArrayList<>();
        for (File file : files) {
            FileDetails detail = new FileDetails();
            detail.setPath(file.getPath());
            // Files ending in .apk get type 1 and all others type 2; the second test relies on
            // this to open an APK with the installer type.
            detail.setType(file.getName().endsWith(".apk") ? 1 : 2);
            detail.setName(file.getName());
            detail.setSize(file.length());
            // Name plus date keeps random distinct for each file of these records.
            detail.setRandom(file.getName() + date);
            detail.setRecordId(record.getId());
            detail.setCompleted(true);
            details.add(detail);
        }
        LitePal.saveAll(details);
        return record;
    }

    private static File file(String name, int length) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "SwitchPhone/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    private static RecyclerView list(HistoryActivity history, int tab) {
        // Takes the page from the adapter's pages array rather than the current view, so a tab's
        // list can be reached before that tab is shown.
        View page = ((CustomViewStatePagerAdapter) history.mViewPager.getAdapter()).pages[tab];
        return page.findViewById(R.id.recycler_view);
    }

    /** Lays the list out (binding its rows) and returns row i. */
    private static View row(RecyclerView list, int i) {
        // The idle applies pending adapter updates before layout. The 300 px height binds only the
        // first rows, which is why the first test must scroll.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        // findViewHolderForAdapterPosition returns null for positions not bound, so i must lie
        // within the rows laid out.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void transferRecordsAreListedPagedAndDeletedWithTheirFiles() throws Exception {
        // Nine sent records, dated 1000 to 1008.
        for (int i = 0; i < 9; i++) {
            record(0, "android Peer" + i, 1000 + i, file("sent" + i + ".jpg", 100));
        }
        File received = file("received.jpg", 2048);
        long receivedId = record(1, "android Mate", 9000, received).getId();
        record(1, "android Empty", 9500);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The first tab shows eight of the nine sent records, since it loads them in pages. The
        // second tab shows only Mate: the record without files is not listed, and the next check
        // confirms that no record sized 0B is left in the table.
        await(() -> history.firstTabAdapter.getItemCount() == 8 && history.secondTabAdapter.getItemCount() == 1);
        assertEquals(0, LitePal.where("size = ?", "0B").find(DeviceRecord.class).size());
        RecyclerView mine = list(history, 0);
        row(mine, 0);
        // at the bottom the finger bounces while the next page is still read (the database busy): it comes once
        LitePal.getDatabase().beginTransaction();
        mine.scrollBy(0, 5000);
        for (int i = 0; i < 3; i++) {
            mine.scrollBy(0, -50);
            mine.scrollBy(0, 5000);
        }
        LitePal.getDatabase().endTransaction();
        await(() -> history.firstTabAdapter.getItemCount() >= 9);
        // The sleep and idle leave time for a duplicate page load to show in the count.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, history.firstTabAdapter.getItemCount());

        history.mViewPager.setCurrentItem(1);
        RecyclerView peers = list(history, 1);
        // Tapping the record row unfolds its files below it, so row 1 becomes received.jpg.
        click(row(peers, 0));
        click(row(peers, 1).findViewById(R.id.open_tv));
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A .jpg opens with ACTION_VIEW and type image/jpeg.
        assertEquals("image/jpeg", open.getType());

        // In edit mode, ticking the record row selects the record and its files. The second row()
        // call rebinds so the delete view reflects the selection.
        click(history.mEditTv);
        click(row(peers, 0).findViewById(R.id.checkbox));
        row(peers, 0);
        assertEquals(View.VISIBLE, history.mDeleteRecordsAndFilesView.getVisibility());
        click(history.mDeleteRecordsAndFilesView);

        // Deleting removes the file on disk, the record and its FileDetails rows, empties the tab
        // and sets the button text back to edit.
        assertFalse(received.exists());
        assertTrue(LitePal.where("id = ?", String.valueOf(receivedId)).find(DeviceRecord.class).isEmpty());
        assertTrue(LitePal.where("recordId = ?", String.valueOf(receivedId)).find(FileDetails.class).isEmpty());
        assertEquals(0, history.secondTabAdapter.getItemCount());
        assertEquals(history.getString(R.string.edit), history.mEditTv.getText().toString());
    }

    @Test
    public void singleFilesSelectTheirRecordOnlyWhenAllAreTicked() throws Exception {
        File picture = file("a.jpg", 300);
        File apk = file("b.apk", 200);
        long id = record(1, "android Peer", 5000, picture, apk).getId();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        await(() -> history.secondTabAdapter.getItemCount() == 1);
        history.mViewPager.setCurrentItem(1);
        RecyclerView peers = list(history, 1);
        click(row(peers, 0));

        // a received APK installs
        shadowOf(history.getPackageManager()).setCanRequestPackageInstalls(true);
        click(row(peers, 2).findViewById(R.id.open_tv));
        Intent install = shadowOf(history).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        click(history.mEditTv);
        // Three rows: the record and its two files. Ticking one file shows the delete-records view
        // but leaves the record box unticked and its id out of selectedRecordIds.
        click(row(peers, 1).findViewById(R.id.checkbox));
        CheckBox recordBox = row(peers, 0).findViewById(R.id.checkbox);
        assertEquals(3, history.secondTabAdapter.getItemCount());
        assertFalse(recordBox.isChecked());
        assertFalse(history.selectedRecordIds.contains(id));
        assertEquals(View.VISIBLE, history.mDeleteRecordsView.getVisibility());

        // Ticking the second file too ticks the record and adds its id.
        click(row(peers, 2).findViewById(R.id.checkbox));
        recordBox = row(peers, 0).findViewById(R.id.checkbox);
        assertTrue(recordBox.isChecked());
        assertTrue(history.selectedRecordIds.contains(id));

        // Unticking the record clears every selected file and hides the delete-records view.
        click(recordBox);
        row(peers, 0);
        assertTrue(history.selectedFiles.isEmpty());
        assertEquals(View.GONE, history.mDeleteRecordsView.getVisibility());

        // one file ticked and deleted without its file: the record stays, its size shrinks
        click(row(peers, 1).findViewById(R.id.checkbox));
        // mDeleteRecordsView removes only the picture's FileDetails row and keeps the file on
        // disk. The record remains with b.apk, and its size drops from 300 + 200 to 200 bytes,
        // stored as 200B.
        click(history.mDeleteRecordsView);
        assertEquals(2, history.secondTabAdapter.getItemCount());
        assertTrue(picture.exists());
        List<FileDetails> left = LitePal.where("recordId = ?", String.valueOf(id)).find(FileDetails.class);
        assertEquals(1, left.size());
        assertEquals("b.apk", left.get(0).getName());
        assertEquals("200B", LitePal.where("id = ?", String.valueOf(id)).find(DeviceRecord.class).get(0).getSize());
    }
}
