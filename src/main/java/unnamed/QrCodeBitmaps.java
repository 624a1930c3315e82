/*
 * Renders a string as a QR code bitmap. ZXing encodes it as UTF-8 with error-correction level H
 * and a one-module margin, and cropMatrix then trims the result to the box around its set bits.
 * Each set bit becomes a pixel of one fixed color and every other bit a white pixel. Any exception
 * makes createQrBitmap return null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeBitmaps {

    public static Bitmap createQrBitmap(String qrCode, int qrWidth, int qrHeight) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);

            QRCodeWriter writer = new QRCodeWriter();
            // qrWidth and qrHeight are only the requested size. The bitmap takes the size of the
            // cropped matrix, which can be smaller.
            BitMatrix matrix = writer.encode(qrCode, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            matrix = cropMatrix(matrix);
            int width, height;
            width = matrix.getWidth();
            height = matrix.getHeight();
            // Pixels are stored row by row at index y*width+x, matching the stride width passed to
            // setPixels. For example, with width 100 the pixel (3,2) is at index 203.
            int[] pixels = new int[width * height];

            for(int y = 0; y < height; ++y) {
                for(int x = 0; x < width; ++x) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.parseColor("#4A5B7D");
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Any failure in encoding, cropping or bitmap creation ends here, so callers must
            // handle a null bitmap.
            return null;
        }
    }

    /**
     * Returns a new matrix that holds only the bounding box of the set bits. If no bit is set,
     * getEnclosingRectangle returns null and reading resArea throws, which createQrBitmap's catch
     * turns into null.
     */
    public static BitMatrix cropMatrix(BitMatrix srcMatrix){
        // Crop matrix to minimum size
        int[] resArea = srcMatrix.getEnclosingRectangle();
        // The new matrix is resArea[2] by resArea[3]. Bits are copied from the offset
        // resArea[0], resArea[1].
        int newWidth = resArea[2];
        // For example, a rectangle (4, 4, 25, 25) gives a 25 by 25 matrix whose bit (0,0) is
        // copied from source bit (4,4).
        int newHeight = resArea[3];
        BitMatrix newMatrix = new BitMatrix(newWidth, newHeight);
        newMatrix.clear();
        for(int x = 0; x < newWidth; x++){
            for(int y = 0; y < newHeight; y++){
                if(srcMatrix.get(resArea[0] + x, resArea[1] + y)){
                    newMatrix.set(x, y);
                }
            }
        }
        return newMatrix;
    }
}
