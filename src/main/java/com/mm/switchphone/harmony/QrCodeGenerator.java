/*
 * Builds a 400×400 QR code bitmap from a string on a background thread and passes it to a
 * Kotlin-style callback. generateQrCode starts the work. createQrCodeBitmap encodes the content
 * and paints it pixel by pixel. createEmptyQrCodeBitmap supplies a blank white bitmap when
 * encoding throws, so the callback runs in both cases.
 */
package com.mm.switchphone.harmony;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class QrCodeGenerator {
  private static final String TAG = "QrCodeGenerator";
  private static final int QR_CODE_SIZE = 400;
  /**
   * Quiet-zone width in QR modules, passed to the encoder as the MARGIN hint.
   */
  private static final int MARGIN = 1;

  private final Context context;

  public QrCodeGenerator(Context context) {
    this.context = context;
  }

  private Bitmap createEmptyQrCodeBitmap() {
    Bitmap bitmap =
      Bitmap.createBitmap(QR_CODE_SIZE, QR_CODE_SIZE, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE); // Set to white
    return bitmap;
  }

  private Bitmap createQrCodeBitmap(String info, int width, int height) throws WriterException {
    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    // Level M lets the code be read with about 15% of it damaged, at the cost of less room for
    // data.
    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M); // Set error correction level
    hints.put(EncodeHintType.MARGIN, MARGIN);

    QRCodeWriter writer = new QRCodeWriter();
    BitMatrix bitMatrix = writer.encode(info, BarcodeFormat.QR_CODE, width, height, hints);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    // Copies one module state per pixel: 400 × 400 gives 160,000 setPixel calls for each code.
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        bitmap.setPixel(x, y,
          bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
      }
    }
    return bitmap;
  }

  public void generateQrCode(String content, Function1<? super Bitmap, Unit> callback) {
    // A null argument throws here, on the calling thread, before any thread is started.
    Intrinsics.checkNotNullParameter(content, "content");
    Intrinsics.checkNotNullParameter(callback, "callback");

    // Each call starts a new thread, and the callback runs on that thread rather than the main
    // thread.
    new Thread(() -> {
      try {
        Bitmap qrCode = createQrCodeBitmap(content, QR_CODE_SIZE, QR_CODE_SIZE);
        callback.invoke(qrCode);
      } catch (WriterException e) {
        Log.e(TAG, "Failed to generate QR code: " + e.getMessage());
        // A failed encode still invokes the callback, with a plain white bitmap of the same size.
        callback.invoke(createEmptyQrCodeBitmap());
      }
    }).start();
  }
}
