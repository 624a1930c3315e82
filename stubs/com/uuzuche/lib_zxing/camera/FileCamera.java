// Stand-in for the phone's camera (a device this machine lacks): each frame is the picture in the image file named
// by the system property switchphone.camera (PNG/JPEG), read anew per frame; no setting or no file gives no frame.
package com.uuzuche.lib_zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCamera {
    public static Bitmap takePicture() {
        String path = System.getProperty("switchphone.camera");
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        } catch (IOException e) {
            return null;
        }
    }
}
