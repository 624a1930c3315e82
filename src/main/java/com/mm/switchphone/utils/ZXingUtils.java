package com.mm.switchphone.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.Hashtable;

import unnamed.hh;
import unnamed.i4;
import unnamed.n2;
import unnamed.n30;
import unnamed.rg;

public class ZXingUtils {

    /**
     * Returns null on any exception, so callers must check the result.
     */
    public static Bitmap createQRImage(String str, int widthPix, int heightPix) {
        Log.i("UUU", "ZXingUtils.createQRImage called with str: " + str + ", width: " + widthPix + ", height: " + heightPix);
        try {
            Hashtable<rg, Object> hints = new Hashtable<>();
            hints.put(rg.CHARACTER_SET, "utf-8");
            hints.put(rg.ERROR_CORRECTION, hh.H);
            hints.put(rg.MARGIN, 1);

            Log.i("UUU", "ZXingUtils: Creating QRCodeWriter");
            n30 writer = new n30();
            Log.i("UUU", "ZXingUtils: Encoding QR code");
            i4 matrix = writer.a(str, n2.QR_CODE, widthPix, heightPix, hints);
            Log.i("UUU", "ZXingUtils: QR code encoded, matrix dimensions: " + matrix.k() + "x" + matrix.h());

            // The final bitmap takes the cropped size, so it can be smaller than widthPix by
            // heightPix.
            matrix = deleteWhite(matrix);
            int newWidth = matrix.k();
            int newHeight = matrix.h();
            Log.i("UUU", "ZXingUtils: After deleting white, matrix dimensions: " + newWidth + "x" + newHeight);

            // Row-major layout: pixel (x, y) sits at y * newWidth + x, e.g. width 200, (5, 2)
            // lands at index 405.
            int[] pixels = new int[newWidth * newHeight];
            for (int y = 0; y < newHeight; y++) {
                for (int x = 0; x < newWidth; x++) {
                    if (matrix.d(x, y)) {
                        // Set cells use this colour and all others opaque white, so no pixel is
                        // transparent.
                        pixels[y * newWidth + x] = Color.parseColor("#4A5B7D");
                    } else {
                        pixels[y * newWidth + x] = Color.WHITE;
                    }
                }
            }

            Log.i("UUU", "ZXingUtils: Creating bitmap");
            Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            // Stride equals newWidth because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
            Log.i("UUU", "ZXingUtils: Bitmap created successfully");
            return bitmap;
        } catch (Exception e) {
            Log.e("UUU", "ZXingUtils: Error creating QR image", e);
            return null;
        }
    }

    // Crops the matrix to the bounding rectangle of its set bits (left, top, width, height).
    private static i4 deleteWhite(i4 matrix) {
        int[] rec = matrix.g();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        i4 resMatrix = new i4(resWidth, resHeight);
        resMatrix.a();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.d(i + rec[0], j + rec[1]))
                    resMatrix.m(i, j);
            }
        }
        return resMatrix;
    }
}
