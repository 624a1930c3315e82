// Replacement of lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, not served): a scan screen that takes camera
// frames (camera.FileCamera), decodes QR codes in them with zxing core and hands the text to the AnalyzeCallback.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.uuzuche.lib_zxing.camera.FileCamera;

import java.util.EnumMap;
import java.util.Map;

/**
 * Unlike lib_zxing's CaptureFragment, which decodes frames from the device camera's live preview,
 * this stub polls FileCamera every FRAME_INTERVAL ms, shows each frame in a plain ImageView and
 * tries only a QR code reader on it.
 */
public class CaptureFragment extends Fragment {
    private static final long FRAME_INTERVAL = 300L;

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private ImageView preview;
    private boolean resumed, paused;

    /** Any message sent to it restarts scanning after a result or pauseScan(). */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            paused = false;
            scheduleFrame();
        }
    };

    private final Runnable frameTask = this::scanFrame;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Stops decoding frames until a message reaches getHandler(). */
    public void pauseScan() {
        paused = true;
        handler.removeCallbacks(frameTask);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        ViewGroup root = layoutId != 0 ? (ViewGroup) inflater.inflate(layoutId, container, false) : new FrameLayout(requireContext());
        preview = new ImageView(requireContext());
        root.addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        scheduleFrame();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(frameTask);
    }

    private void scheduleFrame() {
        handler.removeCallbacks(frameTask);
        if (resumed && !paused) {
            handler.postDelayed(frameTask, FRAME_INTERVAL);
        }
    }

    private void scanFrame() {
        Bitmap frame = FileCamera.takePicture();
        if (frame != null) {
            preview.setImageBitmap(frame);
            String text = decode(frame);
            if (text != null && analyzeCallback != null) {
                paused = true;
                analyzeCallback.onScanResult(frame, text);
                return;
            }
        }
        scheduleFrame();
    }

    /** The text of the QR code in the picture, or null when it holds none. */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
