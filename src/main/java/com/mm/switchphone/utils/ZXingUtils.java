/*
 * Renders a string as a QR code bitmap. ZXing encodes it in UTF-8 at high error correction with a
 * one-module margin, and deleteWhite crops the result to the bounding box of its set modules. The
 * cropped bits are then painted as a dark blue-grey on white into an ARGB bitmap. Any exception
 * along the way is logged and yields null.
 */
package com.mm.switchphone.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class ZXingUtils {

    public static Bitmap createQRImage(String str, int widthPix, int heightPix) {
        Log.i("UUU", "ZXingUtils.createQRImage called with str: " + str + ", width: " + widthPix + ", height: " + heightPix);
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);

            Log.i("UUU", "ZXingUtils: Creating QRCodeWriter");
            QRCodeWriter writer = new QRCodeWriter();
            Log.i("UUU", "ZXingUtils: Encoding QR code");
            // After the crop below, the bitmap size is the bounding box of the dark modules, so it
            // can come out smaller than widthPix by heightPix.
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            Log.i("UUU", "ZXingUtils: QR code encoded, matrix dimensions: " + matrix.getWidth() + "x" + matrix.getHeight());

            matrix = deleteWhite(matrix);
            int newWidth = matrix.getWidth();
            int newHeight = matrix.getHeight();
            Log.i("UUU", "ZXingUtils: After deleting white, matrix dimensions: " + newWidth + "x" + newHeight);

            int[] pixels = new int[newWidth * newHeight];
            for (int y = 0; y < newHeight; y++) {
                for (int x = 0; x < newWidth; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index: pixel (x, y) sits at y * newWidth + x, which matches
                        // the stride newWidth passed to setPixels.
                        pixels[y * newWidth + x] = Color.parseColor("#4A5B7D");
                    } else {
                        pixels[y * newWidth + x] = Color.WHITE;
                    }
                }
            }

            Log.i("UUU", "ZXingUtils: Creating bitmap");
            Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
            Log.i("UUU", "ZXingUtils: Bitmap created successfully");
            return bitmap;
        } catch (Exception e) {
            Log.e("UUU", "ZXingUtils: Error creating QR image", e);
            return null;
        }
    }

    // Crops the matrix to the bounding rectangle of its set bits (left, top, width, height).
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        // For a matrix with no set bits ZXing returns null here, so the next line throws and
        // createQRImage returns null.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2];
        int resHeight = rec[3];

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                // Offsets by the rectangle's left and top, so source cell (rec[0]+2, rec[1]+3)
                // lands at (2, 3) in the result.
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }
}
