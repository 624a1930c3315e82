/*
 * End-to-end transfer between two phones simulated in one Robolectric process, sharing one
 * AppContext and one LitePal database. The sender's selection is filled through selected(), both
 * radar screens are built, and the receiver connects to the first device its radar shows. Both
 * radar screens then finish and start SendActivity and ReceiveActivity, which the test builds from
 * the started intents and waits on until both report the end. It then checks the saved bytes, the
 * open-file intents of the received rows and the history rows both sides wrote.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import static com.mm.switchphone.modules.switchPhone.ui.RadarProtocolTest.app;
import static com.mm.switchphone.modules.switchPhone.ui.RadarProtocolTest.await;
import static com.mm.switchphone.modules.switchPhone.ui.RadarProtocolTest.machineAddress;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.utils.socket.ClientThread;
import com.mm.switchphone.utils.socket.MyServer;
import com.mm.switchphone.utils.socket.ServerThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Two phones on this machine: the receiver's radar (RadarScanActivity) finds the sender's
 * (RadarClientActivity) over UDP, a tap on its ripple opens the TCP 8003 link, then SendActivity
 * sends two files to ReceiveActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTransferTest {

    /**
     * Adds the file to the app-wide selection the way the picker does. The type code decides the
     * receiver's folder: the test looks for type 2 under getSavePath(2) and type 5 under
     * getSavePath(5).
     */
    static FileInfo selected(File file, int type) {
        FileInfo info = new FileInfo();
        info.setName(file.getName());
        info.setFilePath(file.getPath());
        info.setSize(file.length());
        info.setFileType(type);
        AppContext.getInstance().addFileInfo(info);
        return info;
    }

    /**
     * The server and client are static, so they are shut here and given 500 ms before the next
     * test opens port 8003.
     */
    @After
    public void closeSockets() throws InterruptedException {
        MyServer.close();
        if (ClientThread.mClientThread != null) ClientThread.mClientThread.close();
        Thread.sleep(500);
    }

    @Test
    public void twoFilesGoFromTheSenderToTheReceiverFoundByRadar() throws Exception {
        AppContext app = app();
        // A phone without history: the database and ServerThread.SAVE_DIR outlive a test here.
        LitePal.deleteAll(DeviceRecord.class);
        LitePal.deleteAll(FileDetails.class);
        StandIns.forgetFileProviderRoots();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] photo = new byte[5000], text = "a short note".getBytes();
        // Each byte is i*31 cut to 8 bits (i = 9 gives 279, stored as 23), so the photo is not
        // uniform. A block written at the wrong offset or cut short makes assertArrayEquals fail.
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 31);
        File photoFile = new File(app.getCacheDir(), "beach.jpg"), textFile = new File(app.getCacheDir(), "note.txt");
        Files.write(photoFile.toPath(), photo);
        Files.write(textFile.toPath(), text);
        selected(photoFile, 2);
        selected(textFile, 5);

        // Receiver: Home "receive". Sender: files chosen, then its radar.
        RadarScanActivity scan = Robolectric.buildActivity(RadarScanActivity.class).setup().get();
        // "packed" true starts the sender's radar with the files already chosen.
        RadarClientActivity client = Robolectric.buildActivity(RadarClientActivity.class,
                new Intent(app, RadarClientActivity.class).putExtra("packed", true)).setup().get();
        // Waits until the receiver's radar view lists a found device, then connects to the first
        // one, as a tap on its ripple does.
        await(() -> !scan.mRandomTextView.devices.isEmpty());
        scan.presenter.connectTo(scan.mRandomTextView.devices.get(0));
        await(() -> scan.isFinishing() && client.isFinishing());

        // Both screens are started through the same application, and their order is not fixed. The
        // test picks SendActivity by class name, and start() checks that each intent targets the
        // screen it is given to.
        Intent first = shadowOf(app).getNextStartedActivity(), second = shadowOf(app).getNextStartedActivity();
        boolean sendFirst = first.getComponent().getClassName().equals(SendActivity.class.getName());
        ReceiveActivity receive = start(ReceiveActivity.class, sendFirst ? second : first);
        SendActivity send = start(SendActivity.class, sendFirst ? first : second);
        // The sender's bar is fed from a thread per update, so its last step may land after the finish.
        await(() -> receive.transferDone && send.mLockIv.getVisibility() == View.VISIBLE && send.mProgressBar.getProgress() == 100);

        assertEquals(100, receive.mReceiveProgressBar.getProgress());
        assertEquals(app.getString(R.string.transport_success), receive.mTitleTv.getText().toString());
        File savedPhoto = new File(ServerThread.getSavePath(2), "beach.jpg"), savedText = new File(ServerThread.getSavePath(5), "note.txt");
        assertArrayEquals(photo, Files.readAllBytes(savedPhoto.toPath()));
        assertArrayEquals(text, Files.readAllBytes(savedText.toPath()));

        // Each received row opens its file. On a phone the app's external files lie inside the
        // external storage that the FileProvider shares; the sandbox keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(new File(ServerThread.SAVE_DIR).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        View decor = receive.getWindow().getDecorView();
        // Measuring and laying out the window makes the RecyclerView create its rows; without it
        // getChildAt would have no rows to click.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Each of the two received rows, tapped on its operate button, must start an ACTION_VIEW
        // whose URI ends with that row's file name.
        for (int i = 0; i < 2; i++) {
            receive.mRecyclerView.getChildAt(i).findViewById(R.id.tv_operate).performClick();
            Intent open = shadowOf(receive).getNextStartedActivity();
            String name = ((com.mm.switchphone.modules.transmit.model.FileInfoMini) receive.receivedFiles.get(i)).getName();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertTrue(open.getData().toString().endsWith("/" + name));
        }

        // Both phones keep the transfer in their history (one database here).
        assertEquals(1, LitePal.where("type = ?", "0").find(DeviceRecord.class).size());
        assertEquals(1, LitePal.where("type = ?", "1").find(DeviceRecord.class).size());
        assertEquals(1, LitePal.where("path = ?", photoFile.getPath()).find(FileDetails.class).size());
        assertEquals(1, LitePal.where("path = ?", savedPhoto.getPath()).find(FileDetails.class).size());
        assertEquals(1, LitePal.where("path = ?", savedText.getPath()).find(FileDetails.class).size());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
