package com.garnelix.logiux.newjackcity.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;

/**
 * Layout that clips its children to a centered circle on the shorter side and draws a border ring
 * inside that circle.
 */
public class CircleMaskRelativeLayout extends RelativeLayout {

  //
  // Member Variables
  //

  private Paint           mPaint;

  //
  // Class Constructor
  //

  public CircleMaskRelativeLayout(Context context) {
    this(context, null);
  }

  public CircleMaskRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleMaskRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Initialize all member variables
    mPaint = new Paint();
    mPaint.setAntiAlias(true);

    // Let's read XML attributes and initialize local member variables
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleMaskRelativeLayout, defStyle, 0);

    // Extract attributes into local variables
    int strokeWidth = a.getDimensionPixelSize(R.styleable.CircleMaskRelativeLayout_borderWidth, 0);
    // A color of 0 is fully transparent, so without borderColor the ring draws nothing visible.
    int color       = a.getColor(R.styleable.CircleMaskRelativeLayout_borderColor, 0);

    // Remove attributes that were bound to the variables
    a.recycle();

    // Assign attributes
    mPaint.setColor(color);
    mPaint.setStrokeWidth(strokeWidth);

    // Always paint a line
    mPaint.setStyle(Paint.Style.STROKE);
  }

  public void setBorderWidth(int width) {
    mPaint.setStrokeWidth(width);

    // Refresh the screen
    invalidate();
  }

  public void setBorderColor(int color) {
    mPaint.setColor(color);

    // Refresh the screen
    invalidate();
  }

  public void setBorderColorResId(int id) {
    mPaint.setColor(ContextCompat.getColor(getContext(), id));

    // Refresh the screen
    invalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    Path path   = new Path();
    // The circle diameter is the shorter side. A 200x100 view gives size 100 and a square from x
    // 50 to 150, y 0 to 100.
    float size  = (float) Math.min(getWidth(), getHeight());

    RectF rectF = new RectF((getWidth() - size) / 2f, (getHeight() - size) / 2f,
                            (getWidth() - size) / 2f + size, (getHeight() - size) / 2f + size);

    // A corner radius of half the side turns the square into a circle. The border radius below is
    // also inset by half the stroke so the whole stroke stays inside the clip.
    float radius = 0.50f * size;
    path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
    canvas.clipPath(path);

    // Children are drawn after the clip so they are masked to the circle, and the border is drawn
    // after them so it sits on top.
    super.dispatchDraw(canvas);

    // Draw the border inside the clipped circle
    canvas.drawCircle(0.50f * getWidth(), 0.50f * getHeight(), radius - 0.50f * mPaint.getStrokeWidth(), mPaint);
  }
}
