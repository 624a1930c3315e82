package com.mm.switchphone.harmony;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

import unnamed.bl;
import unnamed.br;
import unnamed.dl0;
import unnamed.hh;
import unnamed.i4;
import unnamed.n2;
import unnamed.n30;
import unnamed.rg;
import unnamed.vi0;
import unnamed.xc;

public final class QrCodeGenerator {
  private static final String TAG = "QrCodeGenerator";
  private static final int QR_CODE_SIZE = 400;
  private static final int MARGIN = 1;
  /**
   * Companion has no members.
   */
  public static final Companion Companion = new Companion(null);

  private final Context context;

  public QrCodeGenerator(Context context) {
    this.context = context;
  }

  private Bitmap createEmptyQrCodeBitmap() {
    Bitmap bitmap =
      Bitmap.createBitmap(QR_CODE_SIZE, QR_CODE_SIZE, Bitmap.Config.ARGB_8888);
    // The fallback is the same 400x400 size as a real code, but blank white.
    bitmap.eraseColor(0xFFFFFFFF); // Set to white
    return bitmap;
  }

  private Bitmap createQrCodeBitmap(String info, int width, int height) throws dl0 {
    Map<rg, Object> hints = new EnumMap<>(rg.class);
    hints.put(rg.CHARACTER_SET, "UTF-8");
    hints.put(rg.ERROR_CORRECTION, hh.M); // Set error correction level
    hints.put(rg.MARGIN, MARGIN);

    n30 writer = new n30();
    i4 bitMatrix = writer.a(info, n2.QR_CODE, width, height, hints);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    // Each matrix cell becomes one pixel, black when set and white otherwise, which at 400x400 is
    // 160,000 setPixel calls.
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        bitmap.setPixel(x, y,
          bitMatrix.d(x, y) ? 0xFF000000 : 0xFFFFFFFF);
      }
    }
    return bitmap;
  }

  public void generateQrCode(String content, bl<? super Bitmap, vi0> callback) {
    br.f(content, "content");
    br.f(callback, "callback");

    // Work runs on a new thread, so the callback fires off the main thread and callers must switch
    // threads before touching views.
    new Thread(() -> {
      try {
        Bitmap qrCode = createQrCodeBitmap(content, QR_CODE_SIZE, QR_CODE_SIZE);
        callback.invoke(qrCode);
      } catch (dl0 e) {
        Log.e(TAG, "Failed to generate QR code: " + e.getMessage());
        callback.invoke(createEmptyQrCodeBitmap());
      }
    }).start();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(xc defaultConstructorMarker) {
      this();
    }
  }
}
