package com.mm.switchphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceDiscoveryThread;

/**
 * One found device on the radar: its name (or ip) in the middle, with rings growing out of it
 * once startRipple() is called. Mode 1 draws filled rings, mode 2 outlined ones.
 */
public class RippleView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = 2;
    private String ip;
    private DeviceDiscoveryThread.FoundDevice mDevice;
    private long startTime;

    public RippleView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#3D7EFF"));
        paint.setStrokeWidth(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
        paint.setStyle(mode == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void setIp(String ip) {
        this.ip = ip;
        if (mDevice == null) {
            setText(ip);
        }
    }

    public void setDevice(DeviceDiscoveryThread.FoundDevice device) {
        mDevice = device;
        setText(device.getName() != null ? device.getName() : ip);
    }

    public void startRipple() {
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (startTime != 0) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            long elapsed = System.currentTimeMillis() - startTime;
            for (int i = 0; i < 3; i++) {
                float f = ((elapsed + i * 700L) % 2100L) / 2100f;
                paint.setAlpha((int) (255 * (1 - f) * (mode == 1 ? 0.4f : 1f)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
            }
            postInvalidateDelayed(50);
        }
        super.onDraw(canvas);
    }
}
