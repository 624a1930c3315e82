/*
 * Supplies rounded-rectangle paths to `HoverImageView` through its build hooks. The corner radius
 * is read from attribute index 1 of the `RoundImageView` styleable, defaulting to 10. The outer
 * path covers the full bounds, and the inner path is inset on every side by half the border width.
 */
package com.mm.switchphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mm.switchphone.R;

public class RoundImageView extends HoverImageView {

  public float cornerRadius = 10;

  public RoundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(attrs);
  }

  @Override
  public void buildInnerPath(Path path) {
    path.reset();
    float inset = getBorderWidth() * 0.5f;
    int w = getWidth();
    int h = getHeight();
    // Clamped to half the shorter side: in a 60×40 view a radius of 30 becomes 20, which fully
    // rounds the short ends.
    float radiusX = Math.min(this.cornerRadius, 0.5f * Math.min(w, h));
    RectF rectF = new RectF(inset, inset, w - inset, h - inset);
    path.addRoundRect(rectF, radiusX, radiusX, Path.Direction.CW);
  }

  @Override
  public void buildOuterPath(Path path) {
    path.reset();
    int w = getWidth();
    int h = getHeight();
    float radiusX = Math.min(this.cornerRadius, 0.5f * Math.min(w, h));
    RectF rectF = new RectF(0, 0, w, h);
    path.addRoundRect(rectF, radiusX, radiusX, Path.Direction.CW);
  }

  public void setup(AttributeSet attrs) {
    Context context = getContext();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
    // Keeps the current default when the attribute is absent.
    cornerRadius = a.getDimension(1, cornerRadius);
    a.recycle();
  }
}
