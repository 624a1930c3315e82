/*
 * Lays out up to five discovered devices as ripple views at random positions on a ring around the
 * view's center. `addDevice` collects devices, and `onGlobalLayout` records the view's size and
 * clears the ring slots whenever that size changes. `layoutRipples` rebuilds every child: it
 * computes and shuffles the slots if none exist, then places one ripple per device in slot order.
 * Ripples are only added once the view has a non-zero size, so `layoutRipples` must run after a
 * layout pass. Tapping a ripple reports the device at that ripple's index to the click listener.
 */
package com.mm.switchphone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.mm.switchphone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import unnamed.DeviceDiscoveryThread;

public class RandomTextView extends FrameLayout implements
        ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Capped at five entries by `addDevice`; the position in this vector is the index a ripple click
   * reports back.
   */
  public Vector<DeviceDiscoveryThread.FoundDevice> devices;
  /**
   * Ring positions; when empty, the next `layoutRipples` recomputes them, and `onGlobalLayout`
   * empties them on a size change.
   */
  public ArrayList<Slot> slots = new ArrayList<>();
  /**
   * A value of 1 gives ripples mode 1; any other value gives mode 2.
   */
  public int mode = 2;
  public int textColor = Color.BLUE;
  public int shadowColor = 0xdd696969;

  public static final String TAG = RandomTextView.class.getSimpleName();

  public RandomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, context);
  }

  /** A position on the ring that can hold a ripple view. */
  public static class Slot {

    public RippleView ripple;
    public int centerX;
    public int centerY;

    public Slot(int centerX, int centerY) {
      this.centerX = centerX;
      this.centerY = centerY;
    }
  }

  public int width;
  public int height;

  public interface OnRippleClickListener {
    void onRippleClicked(DeviceDiscoveryThread.FoundDevice device);
  }

  public OnRippleClickListener clickListener;

  /**
   * `i` is the device position captured when the ripple was laid out.
   */
  private void onRippleClick(int i, View view) {
    if (clickListener != null) {
      clickListener.onRippleClicked(devices.get(i));
    }
  }

  public void addDevice(DeviceDiscoveryThread.FoundDevice device) {
    // Duplicates are detected with `contains`, that is by `equals`; five devices always fit within
    // the nine ring slots.
    if (devices.size() >= 5) return;
    if (devices.contains(device)) return;
    devices.add(device);
  }

  public final void init(AttributeSet attrs, Context context) {
    devices = new Vector<>(5);
    // Lets `onGlobalLayout` see size changes of this view.
    this.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  public synchronized void layoutRipples() {
    // Existing ripples are discarded and recreated on every call.
    removeAllViews();

    if (slots.size() == 0) {
      int centerX = width >> 1;
      int centerY = height >> 1;
      Bitmap selectItem = BitmapFactory.decodeResource(getResources(), R.drawable.ripple_view_bg);

      // Candidate positions on a ring around the center, every 40 degrees
      for (int i = 0; i < 360; i += 40) {
        int x = (int) (centerX + selectItem.getWidth() * Math.cos(Math.toRadians(i)));
        int y = (int) (centerY + selectItem.getHeight() * Math.sin(Math.toRadians(i)));
        Slot slot = new Slot(x, y);
        slots.add(slot);
      }
      // Shuffling maps devices to random ring positions, and the order holds until the slots are
      // cleared.
      Collections.shuffle(slots);
    }

    if (width > 0 && height > 0 && devices != null) {
      if (devices.size() > 0) {
        for (int i = 0; i < devices.size(); i++) {
          int color = this.textColor;
          RippleView rippleView = new RippleView(getContext());
          if (mode == 1) {
            rippleView.setMode(1);
          } else {
            rippleView.setMode(2);
          }
          // Effectively final copy so the lambda can capture the index.
          int index = i;
          rippleView.setOnClickListener(v -> onRippleClick(index, v));
          rippleView.setIp(devices.get(i).getHost());
          rippleView.setDevice(devices.get(i));
          rippleView.setTextColor(color);
          rippleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
          rippleView.setShadowLayer(1, 1, 1, shadowColor);
          rippleView.setGravity(Gravity.CENTER);
          rippleView.startRipple();
          Slot slot = slots.get(i);
          slot.ripple = rippleView;
          FrameLayout.LayoutParams layoutParams =
                  new FrameLayout.LayoutParams(420, 420);
          layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
          // Each 420×420 ripple is offset 200 left and 130 up from its slot center, so slot (840,
          // 800) gives margins 640 and 670.
          layoutParams.leftMargin = slot.centerX - 200;
          layoutParams.topMargin = slot.centerY - 130;
          addView(slot.ripple, layoutParams);
        }
      }
    }
  }

  @Override
  public void onGlobalLayout() {
    int w = this.getWidth();
    int h = this.getHeight();
    // Clearing only marks the slots stale; nothing is re-laid out until `layoutRipples` is called
    // again.
    if (width != w || height != h) {
      width = w;
      height = h;
      slots.clear();
      Log.d(TAG, "RandomTextView width = " + width + "; height = " + height);
    }
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setOnRippleViewClickListener(OnRippleClickListener listener) {
    clickListener = listener;
  }
}
