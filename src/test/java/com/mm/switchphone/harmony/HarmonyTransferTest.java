package com.mm.switchphone.harmony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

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
import java.util.function.BooleanSupplier;

/**
 * Two phones on loopback: SendHarActivity2, given the receiver's address, sends to ReceiveHarActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HarmonyTransferTest {

    private ActivityController<ReceiveHarActivity> receiverScreen;

    @After
    public void closeReceiver() {
        if (receiverScreen != null) receiverScreen.destroy();
    }

    private static void await(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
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
        Context context = RuntimeEnvironment.getApplication();
        receiverScreen = Robolectric.buildActivity(ReceiveHarActivity.class).setup();
        ReceiveHarActivity receiver = receiverScreen.get();
        await(() -> {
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
        Robolectric.buildActivity(SendHarActivity2.class, intent).setup();

        await(() -> receiver.receiveList.getChildCount() == 2);
        assertEquals(2, receiver.receiveList.getChildCount());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SwitchPhone");
        assertArrayEquals(photo, Files.readAllBytes(new File(saved, "photo.jpg").toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(saved, "song.mp3").toPath()));

        await(() -> {
            DeviceRecord record = LitePal.findLast(DeviceRecord.class);
            return record != null && record.isCompleted() && record.getFileDetailss().size() == 2;
        });
        DeviceRecord record = LitePal.findLast(DeviceRecord.class);
        assertTrue(record.isCompleted());
        assertEquals(2, record.getFileDetailss().size());
    }
}
