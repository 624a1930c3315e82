/*
 * End-to-end transfer between two activities in one Robolectric process. openReceiveScreen points
 * the shadow Wi-Fi at loopback, starts ReceiveHarActivity and waits for its server on port 8080
 * and its QR image. It then decodes the QR into the address. select() writes a file with known
 * bytes and adds it to AppContext's selection, and openSendScreen starts SendHarActivity2 with
 * that address. Tests wait on the receiver's list, compare the saved files under
 * Downloads/SwitchPhone byte for byte, and @After destroys both screens.
 */
package com.mm.switchphone.harmony;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.mm.switchphone.R;
import com.mm.switchphone.StandIns;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Two phones on loopback: SendHarActivity2, given the address read from the receiver's QR, sends to ReceiveHarActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HarmonyTransferTest {

    private ActivityController<ReceiveHarActivity> receiverScreen;
    private ActivityController<SendHarActivity2> senderScreen;

    @After
    public void closeScreens() {
        if (senderScreen != null) senderScreen.destroy();
        if (receiverScreen != null) receiverScreen.destroy();
    }

    private static byte[] select(File file, int length, int type) throws Exception {
        byte[] bytes = new byte[length];
        // Byte i is (i * 31 + type) cut to 8 bits, so files of different type or length differ;
        // for type 2 the bytes start 2, 33, 64, and i = 9 gives 281, stored as 25.
        for (int i = 0; i < length; i++) bytes[i] = (byte) (i * 31 + type);
        Files.write(file.toPath(), bytes);
        FileInfo info = new FileInfo();
        info.setFilePath(file.getAbsolutePath());
        info.setName(file.getName());
        info.setSize(length);
        info.setFileType(type);
        AppContext.getInstance().addFileInfo(info);
        return bytes;
    }

    /** Opens the receive screen and returns the address its QR shows, as the sending phone scans it. */
    private String openReceiveScreen(AppContext context) throws Exception {
        // The receiving phone's Wi-Fi address.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Pointing the shadow connection info at the loopback address keeps both screens on this
        // machine.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        receiverScreen = Robolectric.buildActivity(ReceiveHarActivity.class).setup();
        ReceiveHarActivity receiver = receiverScreen.get();
        StandIns.await(() -> {
            // The probe connection closes at once; a refused connect returns false, and await
            // retries every 20 ms for up to 10 s.
            try (Socket probe = new Socket("127.0.0.1", 8080)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        StandIns.await(() -> receiver.qrCodeImage.getDrawable() != null);
        // The address is decoded from the QR bitmap, so the sender gets exactly what a scanning
        // phone would read.
        return CaptureFragment.decode(((BitmapDrawable) receiver.qrCodeImage.getDrawable()).getBitmap());
    }

    private void openSendScreen(AppContext context, String address) {
        Intent intent = new Intent(context, SendHarActivity2.class)
                .putExtra("IP_ADDRESS", address).putExtra("packed", true);
        senderScreen = Robolectric.buildActivity(SendHarActivity2.class, intent).setup();
    }

    @Test
    public void sendScreenSendsTwoPhotosAndASongToTheReceiveScreen() throws Exception {
        AppContext context = (AppContext) RuntimeEnvironment.getApplication();
        String address = openReceiveScreen(context);
        ReceiveHarActivity receiver = receiverScreen.get();

        File dir = context.getExternalFilesDir(null);
        byte[] photo = select(new File(dir, "photo.jpg"), 3000, 2);
        byte[] photo2 = select(new File(dir, "photo2.jpg"), 5000, 2);
        // Larger than one 102400-byte send and than any single read of the receiver.
        byte[] song = select(new File(dir, "song.mp3"), 300000, 3);
        openSendScreen(context, address);

        // Three rows mean three files arrived; the song alone spans 102400 + 102400 + 95200 bytes.
        StandIns.await(() -> receiver.receiveList.getChildCount() == 3);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SwitchPhone");
        assertArrayEquals(photo, Files.readAllBytes(new File(saved, "photo.jpg").toPath()));
        assertArrayEquals(photo2, Files.readAllBytes(new File(saved, "photo2.jpg").toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(saved, "song.mp3").toPath()));

        // The transfer record may lag the rows, so it is awaited rather than read once: the latest
        // DeviceRecord must be complete and list all three files.
        StandIns.await(() -> {
            DeviceRecord record = LitePal.findLast(DeviceRecord.class);
            return record != null && record.isCompleted() && record.getFileDetails().size() == 3;
        });
    }

    @Test
    public void leavingTheSendScreenLetsTheNextSenderThrough() throws Exception {
        AppContext context = (AppContext) RuntimeEnvironment.getApplication();
        String address = openReceiveScreen(context);
        ReceiveHarActivity receiver = receiverScreen.get();
        File dir = context.getExternalFilesDir(null);
        select(new File(dir, "first.jpg"), 1000, 2);
        openSendScreen(context, address);
        SendHarActivity2 sender = senderScreen.get();
        // The first sender is done when its speed text shows the complete string.
        StandIns.await(() -> sender.mSpeedTv.getText().toString().equals(context.getString(R.string.complete)));
        // Pause, stop and destroy walk the sender through leaving the screen; the receiver must
        // then accept the next sender on the same address.
        senderScreen.pause().stop().destroy();

        byte[] second = select(new File(dir, "second.jpg"), 2000, 2);
        openSendScreen(context, address);
        // Two rows on the same receiver, with second.jpg intact, show that the second connection
        // got through.
        StandIns.await(() -> receiver.receiveList.getChildCount() == 2);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SwitchPhone");
        assertArrayEquals(second, Files.readAllBytes(new File(saved, "second.jpg").toPath()));
    }
}
