/*
 * Runs barcode decoding on its own looper thread. The constructor fills a hint table with the
 * formats to look for, an optional character set and the result point callback. run prepares a
 * looper, creates a DecodeHandler with those hints, opens the latch and then loops. getHandler
 * blocks other threads until that handler exists, so start must be called before getHandler or the
 * caller waits indefinitely.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

    public final CaptureFragment captureFragment;
    public final Hashtable<DecodeHintType, Object> hints;
    public Handler handler;
    public final CountDownLatch handlerLatch;

    public DecodeThread(CaptureFragment captureFragment, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {

        this.captureFragment = captureFragment;
        handlerLatch = new CountDownLatch(1);

        // Sized for the at most three hints put below.
        hints = new Hashtable<>(3);

        // Without requested formats, decode every supported one.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hashtable rejects null values, so a null resultPointCallback throws NullPointerException
        // here.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

    }

    public Handler getHandler() {
        try {
            // If the wait is interrupted it ends early, and the handler returned may then still be
            // null.
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(captureFragment, hints);
        // The latch opens only after the handler is assigned, so a thread released from getHandler
        // sees a non-null handler.
        handlerLatch.countDown();
        Looper.loop();
    }

}
