/*
 * Fills a rectangle whose length along the main axis is a progress fraction, growing left to right
 * when horizontal and bottom to top otherwise. Its size across that axis is a thickness fraction
 * aligned to the start, center or end. The setters clamp both fractions to the range 0 to 1. The
 * animate methods run a ValueAnimator that passes every frame through those same setters, so
 * clamping and listener callbacks apply during animation. Starting a new animation for a property
 * cancels the running one for that property.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;

public class ProgressView extends View {

    /**
     * Only ORIENTATION_HORIZONTAL is checked in onDraw; any other value draws the bar vertically.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * onDraw compares against these three values; any other value produces a zero-size rectangle.
     */
    public static final int THICKNESS_GRAVITY_START = 0;
    public static final int THICKNESS_GRAVITY_CENTER = 1;
    public static final int THICKNESS_GRAVITY_END = 2;

    public interface ProgressChangedListener {
        void onProgressChanged(float progress);
    }

    private ValueAnimator mProgressAnimator;
    private ValueAnimator mThicknessAnimator;
    private int mOrientation = ORIENTATION_HORIZONTAL;
    /**
     * The initial values here are replaced in init from attributes or their defaults.
     */
    private float mProgress = .5f;
    private float mThickness = 1f;
    private int mThicknessGravity = THICKNESS_GRAVITY_CENTER;
    private Paint mPaint;
    /**
     * A single listener, where null means none; setProgress notifies it, including on every
     * animation frame.
     */
    private ProgressChangedListener mListener;

    public ProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ProgressView, defStyle, 0);

        // styleable indices: 0 orientation, 1 progress, 2 color, 3 thickness gravity, 4 thickness
        mOrientation = a.getInt(0,
                ORIENTATION_HORIZONTAL);

        mThickness = a.getFloat(4, 1f);
        mThicknessGravity = a.getInt(3,
                THICKNESS_GRAVITY_CENTER);

        int color = a.getColor(2,
                ContextCompat.getColor(getContext(), R.color.colorAccent));
        mPaint.setColor(color);

        // Progress is clamped to 0 to 1 and defaults to 0 when the attribute is absent.
        mProgress = Math.max(0, Math.min(1, a.getFloat(1, 0)));

        a.recycle();

        // Shows a half-filled bar in the layout preview regardless of the attribute.
        if (isInEditMode()) {
            mProgress = .5f;
        }

        invalidate();
    }

    public void setProgressChangedListener(ProgressChangedListener listener) {
        mListener = listener;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setProgressColorResId(int colorResId) {
        mPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    /**
     * Sets the progress fraction. 0f - 1f range
     */
    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0, Math.min(1, progress));

        // The listener receives the clamped value, not the raw argument.
        if (mListener != null) {
            mListener.onProgressChanged(mProgress);
        }

        invalidate();
    }

    /**
     * Gets the progress fraction. 0f - 1f range
     */
    public float getProgress() {
        return mProgress;
    }

    public void animateProgress(float progress) {
        animateProgress(progress, 300);
    }

    public void animateProgress(float progress, long durationMillis) {
        animateProgress(progress, durationMillis, new LinearInterpolator());
    }

    public void animateProgress(float progress, long durationMillis, TimeInterpolator interpolator) {
        progress = Math.max(0, Math.min(1f, progress));

        // Cancelling first keeps two animators from writing to mProgress at once. The new animator
        // starts from the current mProgress, so retargeting mid-animation continues without a
        // jump.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        mProgressAnimator = ValueAnimator.ofFloat(mProgress, progress);
        mProgressAnimator.setDuration(durationMillis);
        mProgressAnimator.setInterpolator(interpolator);
        // Every frame goes through setProgress, so the listener fires once per frame as well as
        // clamping the value.
        mProgressAnimator.addUpdateListener(animation -> setProgress((Float) animation.getAnimatedValue()));
        mProgressAnimator.start();
    }

    public void setThicknessGravity(int gravity) {
        mThicknessGravity = gravity;
        invalidate();
    }

    /**
     * Sets the thickness of the progress bar. 0f - 1f range
     *
     * @param thickness thickness in 0f - 1f range
     */
    public void setThickness(float thickness) {
        // Clamped like progress, so 2 becomes 1.
        mThickness = Math.max(0, Math.min(1f, thickness));
        invalidate();
    }

    /**
     * Gets the thickness of the progress bar. 0f - 1f range
     */
    public float getThickness() {
        return mThickness;
    }

    public void animateThickness(float toThickness) {
        animateThickness(toThickness, 300);
    }

    public void animateThickness(float toThickness, long durationMillis) {
        animateThickness(toThickness, durationMillis, new LinearInterpolator());
    }

    public void animateThickness(float toThickness, long durationMillis, TimeInterpolator interpolator) {
        toThickness = Math.max(0, Math.min(1f, toThickness));

        // Only one thickness animation runs at a time; the new one starts from the current
        // thickness.
        if (mThicknessAnimator != null) {
            mThicknessAnimator.cancel();
        }

        mThicknessAnimator = ValueAnimator.ofFloat(mThickness, toThickness);
        mThicknessAnimator.setDuration(durationMillis);
        mThicknessAnimator.setInterpolator(interpolator);
        // Frames go through setThickness, which redraws but notifies no listener.
        mThicknessAnimator.addUpdateListener(animation -> setThickness((Float) animation.getAnimatedValue()));
        mThicknessAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle is computed from the measured size on each draw, so a resize redraws
        // correctly without any cached geometry.
        final float width = getMeasuredWidth();
        final float height = getMeasuredHeight();
        float left, top, right, bottom;

        if (mOrientation == ORIENTATION_HORIZONTAL) {
            left = 0f;
            // With width 200 and progress 0.25, the bar spans x from 0 to 50.
            right = width * mProgress;

            if (mThicknessGravity == THICKNESS_GRAVITY_START) {
                top = 0f;
                bottom = height * mThickness;
            } else if (mThicknessGravity == THICKNESS_GRAVITY_CENTER) {
                // With height 20 and thickness 0.5, top = 20 * 0.5 / 2 = 5 and bottom = 15,
                // centering a 10px band.
                top = (height * (1 - mThickness)) / 2f;
                bottom = height - top;
            } else if (mThicknessGravity == THICKNESS_GRAVITY_END) {
                bottom = height;
                // End gravity anchors the band at the bottom: with height 20 and thickness 0.25,
                // top is 15.
                top = height * (1 - mThickness);
            } else {
                // With an unknown gravity, top and bottom are both 0, so the drawn rectangle has
                // no height.
                left = top = bottom = 0f;
            }
        } else {
            bottom = height;
            // The vertical bar grows upward: with height 100 and progress 0.3, top is 70.
            top = height * (1 - mProgress);

            if (mThicknessGravity == THICKNESS_GRAVITY_START) {
                left = 0f;
                right = width * mThickness;
            } else if (mThicknessGravity == THICKNESS_GRAVITY_CENTER) {
                left = (width * (1 - mThickness)) / 2f;
                right = width - left;
            } else if (mThicknessGravity == THICKNESS_GRAVITY_END) {
                right = width;
                left = width * (1 - mThickness);
            } else {
                // With an unknown gravity, left and right are both 0, so the rectangle has no
                // width.
                left = right = 0f;
            }
        }

        canvas.drawRect(left, top, right, bottom, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Redraws after a resize, because every coordinate is scaled from the current size.
        invalidate();
    }
}
