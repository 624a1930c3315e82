package com.mm.switchphone.harmony;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.os.Environment;

import com.mm.switchphone.StandIns;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Two phones on loopback: SendHarActivity2, given the receiver's address, sends to ReceiveHarActivity.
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

    @Test
    public void sendScreenSendsTwoFilesToTheReceiveScreen() throws Exception {
        AppContext context = (AppContext) RuntimeEnvironment.getApplication();
        receiverScreen = Robolectric.buildActivity(ReceiveHarActivity.class).setup();
        ReceiveHarActivity receiver = receiverScreen.get();
        StandIns.await(() -> {
            try (Socket probe = new Socket("127.0.0.1", 8080)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });

        File dir = context.getExternalFilesDir(null);
        byte[] photo = select(new File(dir, "photo.jpg"), 3000, 2);
        // Larger than one 102400-byte send and than any single read of the receiver.
        byte[] song = select(new File(dir, "song.mp3"), 300000, 3);
        Intent intent = new Intent(context, SendHarActivity2.class)
                .putExtra("IP_ADDRESS", "127.0.0.1").putExtra("packed", true);
        senderScreen = Robolectric.buildActivity(SendHarActivity2.class, intent).setup();

        StandIns.await(() -> receiver.receiveList.getChildCount() == 2);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SwitchPhone");
        assertArrayEquals(photo, Files.readAllBytes(new File(saved, "photo.jpg").toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(saved, "song.mp3").toPath()));

        StandIns.await(() -> {
            DeviceRecord record = LitePal.findLast(DeviceRecord.class);
            return record != null && record.isCompleted() && record.getFileDetailss().size() == 2;
        });
    }
}
