// Stand-in for the phone's camera (a device this machine lacks): each frame is the picture in the image file named
// by the system property switchphone.camera (PNG/JPEG), read anew per frame; no setting or no file gives no frame.
package com.uuzuche.lib_zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileCamera {
    public static Bitmap takePicture() {
        String path = System.getProperty("switchphone.camera");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
