/*
 * Draws expanding, fading circles centered in the view. `start` launches a runnable that adds a
 * `Wave` and reposts itself every `speed` ms while `running` is true. Each `Wave` derives its
 * radius and alpha from the time elapsed since it was created, so `onDraw` only evaluates them,
 * dropping waves older than `duration`. `onDraw` schedules another frame every 10 ms while any
 * wave remains. Unless `setMaxRadius` was called, the maximum radius is recomputed on each size
 * change from the shorter side and `maxRadiusRate`.
 */
package com.mm.switchphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.mm.switchphone.utils.DensityUtil;

public class WaveView extends View {

    /**
     * Lifetime of each wave in ms; it also sets the growth time from the initial to the maximum
     * radius.
     */
    public long duration = 4000;
    /**
     * Interval between waves in ms, used both as the repost delay and as the throttle in
     * `addWave`.
     */
    public int speed = 1400;
    public float initialRadius;
    public float maxRadius;
    /**
     * Fraction of half the shorter side; it takes effect only at the next `onSizeChanged`.
     */
    public float maxRadiusRate = 1f;
    public Interpolator interpolator;
    public boolean maxRadiusSet;
    public boolean running;
    public long lastWaveTime;
    public final List<Wave> waves = new ArrayList<Wave>();
    /**
     * Runs on the UI thread through `postDelayed` and reposts itself until `running` is false.
     */
    public final Runnable waveRunnable = new Runnable() {

        @Override
        public void run() {
            if (running) {
                addWave();
                postDelayed(waveRunnable, speed);
            }
        }
    };

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpolator = new LinearInterpolator();
        paint.setColor(Color.parseColor("#3D7EFF"));
        // 64 dp converted to pixels for this device.
        initialRadius = DensityUtil.dpToPx(context, 64);
    }

    public final void addWave() {
        long currentTime = System.currentTimeMillis();
        // Ignores calls made within `speed` ms of the previous wave, so waves stay evenly spaced
        // even if `addWave` is called directly.
        if (currentTime - lastWaveTime < speed) {
            return;
        }

        Wave wave = new Wave();
        waves.add(wave);

        // Restarts the draw loop, which may have stopped once the list was empty.
        invalidate();
        lastWaveTime = currentTime;
    }

    public void start() {
        if (!running) {
            running = true;
            // Run directly rather than posted, so the first wave appears immediately.
            waveRunnable.run();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Iterator<Wave> iterator = waves.iterator();
        while (iterator.hasNext()) {
            Wave wave = iterator.next();
            float radius = wave.getRadius();
            // With `duration` 4000, a wave created 4001 ms ago is removed instead of drawn.
            if (System.currentTimeMillis() - wave.startTime < duration) {
                paint.setAlpha(wave.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        if (waves.size() > 0) {
            // Frames stop once no waves remain, until `addWave` invalidates again.
            postInvalidateDelayed(10);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // A 600×400 view with rate 1 gives `maxRadius` 200.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2.0f;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        this.maxRadiusSet = true;
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public class Wave {

        public final long startTime;

        public Wave() {
            this.startTime = System.currentTimeMillis();
        }

        public int getAlpha() {
            // Fraction of the way from the initial to the maximum radius.
            float input = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            // The cast happens before the integer division by 2, so with a linear interpolator
            // input 0 gives 50, input 0.5 gives 25 and input 1 gives 0.
            return (int) (100 - 100 * interpolator.getInterpolation(input)) / 2;
        }

        public float getRadius() {
            // Elapsed fraction of the lifetime: after 2000 of 4000 ms, a linear interpolator, an
            // initial radius of 168 and a max of 300, the radius is 234.
            float input = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(input)
                    * (maxRadius - initialRadius);
        }
    }
}
