/*
 * Draws one stroked circle centred in the view, whose radius and opacity both follow a progress
 * value from 0 to 1: the circle grows from nothing to half the shorter side, fading in up to
 * halfway and out after. startFocus runs an endlessly repeating animator that writes progress and
 * redraws. stopFocus cancels it and zeroes progress, which hides the circle. Stroke width and
 * colour come from XML attributes or setters.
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
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.Dimensions;

public class FocusView extends View {

    private Paint mPaint;
    /**
     * Starts at .5, so before any animation the circle is drawn at full opacity with a radius of a
     * quarter of the shorter side.
     */
    private float mProgress = .5f;
    private ValueAnimator mProgressAnimator;
    private TimeInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

    public FocusView(Context context) {
        super(context);
        init(null, 0);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FocusView, defStyle, 0);
        // Index 0 is read as the stroke width with a default of 2 dp, and index 1 as the colour
        // with the accent colour as default.
        int thickness = a.getInt(0, Dimensions.dpToPx(getResources(), 2));
        int tintColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.colorAccent));
        a.recycle();

        mPaint.setStrokeWidth(thickness);
        mPaint.setColor(tintColor);

        if (isInEditMode()) {
            mProgress = .5f;
        }

        invalidate();
    }

    public void setTintColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setThickness(int thickness) {
        mPaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
        if (mProgressAnimator != null) {
            mProgressAnimator.setInterpolator(interpolator);
        }
    }

    public void startFocus(long duration) {
        // Any running animator is cancelled first so only one ever writes mProgress; each repeat
        // starts again from 0.
        mProgress = 0;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        mProgressAnimator = ValueAnimator.ofFloat(0, 1);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimator.setInterpolator(mInterpolator);
        mProgressAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mProgressAnimator.start();
    }

    public void stopFocus() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float minDim = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        // Triangular fade: progress .25 gives alpha .5, paint alpha (int)(127.5 + .5) = 128 and,
        // on a 200 by 100 view, radius 100 * .25 / 2 = 12.5; progress .5 gives 255; progress .75
        // gives -1.5 + 2 = .5 again.
        float alpha = mProgress < 0.5f ?
                (2 * mProgress) : // growing alpha up to maximum
                (-2 * mProgress + 2); // lowering alpha from maximum
        mPaint.setAlpha((int) (255 * alpha + 0.5f));
        canvas.drawCircle(cx, cy, minDim * mProgress / 2, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }
}
