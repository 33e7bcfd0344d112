/*
 * Draws a ring of short radial tick lines around the view's padded center and lets touches on that
 * ring set a value from 0 to 1. The ticks spread over the fraction of the full circle given by the
 * perimeter fill factor, and ticks up to the current value are drawn brighter. updateLayout
 * derives the radius and center from the view size and padding, and both onDraw and onTouchEvent
 * read them, so they stay at zero until the view has a size. Every setter stores its value and
 * invalidates; only touch input notifies the listener.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.Dimensions;

public class RadialDial extends View {

    /**
     * Setter floor for the tick count, keeping the step divisor in onDraw at least one.
     */
    private static final int MIN_DIVIDER_COUNT = 2;

    public interface Listener {

        void onValueChanged(float value);

    }

    private Listener mListener;

    private float mRadius = 0f;
    private Point mCenter = new Point(0,0);

    private int mTintColor = Color.BLACK;

    private Paint mPaint;

    private float mDialValue;

    private int mDividerCount;
    private int mDividerLength;
    private int mDividerWidth;

    private float mPerimeterFillFactor;

    public RadialDial(Context context) {
        this(context, null);
    }

    public RadialDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.RadialDial,
                defStyleAttr, 0);

        mTintColor = attributes.getColor(5, ContextCompat.getColor(getContext(), R.color.colorAccent));
        mDividerCount = attributes.getInteger(1, 100);
        mDividerLength = attributes.getDimensionPixelSize(2, Dimensions.dpToPx(getResources(), 20));
        mDividerWidth = attributes.getDimensionPixelSize(3, Dimensions.dpToPx(getResources(), 2));
        // The fill factor is clamped to [0, 1] here; the value read next is used as given.
        mPerimeterFillFactor = Math.max(0f, Math.min(1f, attributes.getFloat(4, 1f)));
        mDialValue = attributes.getFloat(0, 0.3f);

        attributes.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        updateLayout();
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    public void setTintColor(int tintColor) {
        mTintColor = tintColor;

        invalidate();
    }

    public void setDividerCount(int dividerCount) {
        mDividerCount = Math.max(MIN_DIVIDER_COUNT, dividerCount);

        invalidate();
    }

    public void setDividerLength(int dividerLength) {
        mDividerLength = Math.max(0, dividerLength);

        invalidate();
    }

    public void setDividerWidth(int dividerWidth) {
        mDividerWidth = Math.max(1, dividerWidth);

        invalidate();
    }

    public void setPerimeterFillFactor(float perimeterFillFactor) {
        mPerimeterFillFactor = perimeterFillFactor;

        invalidate();
    }

    public void setDialValue(float dialValue) {
        mDialValue = Math.max(0f, Math.min(1f, dialValue));

        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        // onDraw scales each tick's paint alpha by getAlpha(), so an alpha change needs a redraw.
        super.setAlpha(alpha);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mTintColor);
        mPaint.setStrokeWidth(mDividerWidth);

        final float totalAngle = 360f * mPerimeterFillFactor;

        // Angular gap between neighbouring ticks: with fill 1 and 100 ticks, 360 / 99 ≈ 3.64
        // degrees.
        final float step = totalAngle / (mDividerCount - 1);

        canvas.translate(mCenter.x, mCenter.y);
        // Lines are drawn along +y, so tick 0 starts straight below the center, offset by half of
        // the unused arc so the gap sits evenly around that point.
        canvas.rotate((360f - totalAngle) / 2f);

        for (int index = 0; index < mDividerCount; index++) {
            // Degrees by which the value's position lies past this tick; negative means the tick
            // is beyond the value and is drawn dimmer.
            final float angle = mDialValue * totalAngle - index * step;

            final int alpha = angle < 0 ? 75 : 225;
            mPaint.setAlpha((int)(getAlpha() * alpha + 0.5f));

            if (angle >= 0 && angle < 10) {
                // Ticks within 10 degrees behind the value grow outward, up to twice the length at
                // the value itself. With value 0.3 and 100 ticks, tick 29 sits 2.55 degrees
                // behind, so a 20 px tick gains about 14.9 px.
                canvas.drawLine(0, mRadius - mDividerLength * 2, 0, mRadius - mDividerLength + ((1f - angle / 10f) * mDividerLength), mPaint);
            } else {
                canvas.drawLine(0, mRadius - mDividerLength * 2, 0, mRadius - mDividerLength, mPaint);
            }

            canvas.rotate(step);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled dial still consumes events, so touches do not reach views behind it.
        if (!isEnabled()) {
            return true;
        }

        final float x = event.getX();
        final float y = event.getY();

        final boolean isTouchFirstEvent;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down outside the circle means this gesture's later events
                // are not delivered here.
                if (Math.hypot(x - mCenter.x, y - mCenter.y) > mRadius) {
                    return false;
                }

                isTouchFirstEvent = true;

                break;

            case MotionEvent.ACTION_MOVE:
                isTouchFirstEvent = false;

                break;

            default:
                return true;
        }

        // Shifted by 90 degrees so zero points straight down and angles grow clockwise, matching
        // the drawing in onDraw. A touch directly left of center gives 90, a value of 0.25 at full
        // fill.
        float angle = (float) Math.toDegrees(Math.atan2(y - mCenter.y, x - mCenter.x)) - 90f;
        if(angle < 0f) {
            angle += 360f;
        }

        angle %= 360f;

        final float totalAngle = 360f * mPerimeterFillFactor;

        final float value = Math.max(0f,
                Math.min(1f, (angle - (360f - totalAngle) / 2f) / totalAngle));

        // The first touch always sets the value; a move changing it by 0.2 or more, such as
        // crossing the gap between the ends, is ignored.
        if (isTouchFirstEvent || Math.abs(mDialValue - value) < 0.2f) {
            mDialValue = value;

            if (mListener != null) {
                mListener.onValueChanged(value);
            }
        }

        invalidate();

        return true;
    }

    private void updateLayout() {
        final float width = getWidth();
        final float height = getHeight();

        final float top = getPaddingTop();
        final float bottom = getPaddingBottom();
        final float left = getPaddingLeft();
        final float right = getPaddingRight();

        // Half of the smaller padded dimension, so the ring fits the content area.
        mRadius = Math.min(width - (left + right), height - (top + bottom)) / 2f;

        // The center moves by half the padding difference: width 200 with left padding 20 and
        // right 0 gives x = 110 and radius 90.
        mCenter = new Point((int)(width / 2f + left / 2f - right / 2f + 0.5f),
                (int)(height / 2f + top / 2f - bottom / 2f + 0.5f));

        invalidate();
    }

}
