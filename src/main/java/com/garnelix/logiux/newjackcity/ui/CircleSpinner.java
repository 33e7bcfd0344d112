/*
 * Draws a stroked quarter arc whose start angle is driven by a single ValueAnimator. onSizeChanged
 * works out the arc bounds and stroke width once per size, the animator's update listener moves
 * mStartAngle and asks for a redraw, and onDraw paints from both. The attach, detach and
 * visibility hooks all pass through updateAnimation, which keeps at most one animator running and
 * cancels it whenever the view is detached or not shown.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate loading indicator: a quarter arc that turns around the view center. It spins only
 * while it is shown and attached, so a hidden spinner costs no frames.
 */
public class CircleSpinner extends View {

    /**
     * One full turn takes this many milliseconds.
     */
    private static final long TURN_TIME = 1000;
    private static final float SWEEP_ANGLE = 90f;
    /**
     * The stroke is this share of the square side; for example, a 48 px side gives a 4.8 px
     * stroke.
     */
    private static final float STROKE_FRACTION = 0.1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    /**
     * Null while stopped; a new animator is built on each start.
     */
    private ValueAnimator mAnimator;
    /**
     * Angle in degrees where the arc begins.
     */
    private float mStartAngle = 0f;

    public CircleSpinner(Context context) {
        this(context, null);
    }

    public CircleSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The arc is white until setColor is called.
        mPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc is drawn in the largest centered square, inset by half the stroke so it is not
        // clipped.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // For example, w=100, h=60 and no padding give size 60 and stroke 6, so left = 20+3 = 23
        // and top = 3, and the bounds run from 23 to 77 and from 3 to 57.
        float stroke = Math.max(1f, size * STROKE_FRACTION);
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        mArcBounds.set(left, top, left + size - stroke, top + size - stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the padding leaves no room, size is 1 or less and the bounds are empty, so nothing is
        // drawn.
        if (mArcBounds.width() > 0 && mArcBounds.height() > 0) {
            // With useCenter false, only the curved stroke is drawn, not a pie slice.
            canvas.drawArc(mArcBounds, mStartAngle, SWEEP_ANGLE, false, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the animator from calling invalidate on a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks the ancestors, so hiding a parent stops the spin as well.
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // Attach and visibility changes can both land here; this check stops a second animator
        // from being created.
        if (mAnimator != null && mAnimator.isStarted()) {
            return;
        }
        // 360 and 0 are the same angle, so the infinite linear repeat turns without a visible
        // jump.
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(TURN_TIME);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mStartAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // A later start builds a fresh animator from 0, not from the last angle.
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
