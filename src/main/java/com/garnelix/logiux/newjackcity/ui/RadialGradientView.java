package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View filled with a radial gradient. The gradient center can be placed at the center, an edge or a
 * corner of the view, and the radius is half of the smaller or the larger view dimension depending
 * on the fill mode.
 */
public class RadialGradientView extends View {

    /**
     * Lists the possible positions for the gradient center
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CENTER_GRAVITY_CENTER, CENTER_GRAVITY_TOP, CENTER_GRAVITY_LEFT, CENTER_GRAVITY_BOTTOM, CENTER_GRAVITY_RIGHT,
            CENTER_GRAVITY_TOP_LEFT, CENTER_GRAVITY_TOP_RIGHT, CENTER_GRAVITY_BOTTOM_LEFT, CENTER_GRAVITY_BOTTOM_RIGHT})
    public @interface CenterGravity {} /* no methods or members: only the annotation name is used */
    /**
     * Values read from the center gravity attribute and passed unchanged to setCenterGravity.
     */
    public static final int CENTER_GRAVITY_CENTER = 0;
    public static final int CENTER_GRAVITY_TOP = 1;
    public static final int CENTER_GRAVITY_LEFT = 2;
    public static final int CENTER_GRAVITY_BOTTOM = 3;
    public static final int CENTER_GRAVITY_RIGHT = 4;
    public static final int CENTER_GRAVITY_TOP_LEFT = 5;
    public static final int CENTER_GRAVITY_TOP_RIGHT = 6;
    public static final int CENTER_GRAVITY_BOTTOM_LEFT = 7;
    public static final int CENTER_GRAVITY_BOTTOM_RIGHT = 8;

    /**
     * Lists the possible fill modes
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FILL_MODE_MIN_DIMENSION, FILL_MODE_MAX_DIMENSION})
    public @interface FillMode {} /* no methods or members: only the annotation name is used */
    /**
     * Values read from the fill mode attribute and passed unchanged to setFillMode.
     */
    public static final int FILL_MODE_MIN_DIMENSION = 0;
    public static final int FILL_MODE_MAX_DIMENSION = 1;

    // Gradient used to fill the view
    private GradientDrawable mGradient;

    // Gradient fill mode
    private int mFillMode;


    public RadialGradientView(final Context context) {
        this(context, null);
    }


    public RadialGradientView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RadialGradientView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.RadialGradientView,
                defStyleAttr, 0);

        // Defaults run from the accent colour at the center to transparent at the radius.
        final int gradientStartColor = attributes.getColor(0,
                ContextCompat.getColor(getContext(), R.color.colorAccent));
        final int gradientEndColor = attributes.getColor(2,
                ContextCompat.getColor(getContext(), android.R.color.transparent));
        final int gradientCenterGravity = attributes.getInt(1, CENTER_GRAVITY_CENTER);
        final int gradientFillMode = attributes.getInt(3, FILL_MODE_MIN_DIMENSION);

        attributes.recycle();

        mGradient = new GradientDrawable();
        // Orientation only affects linear gradients. The radial type set next is what decides the
        // drawing.
        mGradient.setOrientation(GradientDrawable.Orientation.TL_BR);
        mGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);

        // As the background, the gradient covers the whole view bounds, including padding.
        setBackground(mGradient);

        // These setters dereference mGradient, so they must run after it is created.
        setColors(gradientStartColor, gradientEndColor);
        setCenterGravity(gradientCenterGravity);
        setFillMode(gradientFillMode);

        // Size is still zero during construction, giving a radius of 0 until onSizeChanged runs.
        updateSize();
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateSize();
    }


    public void setColors(final int startColor, final int endColor) {
        // The first color is at the gradient center and the second at the radius.
        mGradient.setColors(new int[] {startColor, endColor});
    }


    /**
     * The next size change or setFillMode call overwrites this radius.
     */
    public void setRadius(final int radius) {
        mGradient.setGradientRadius(radius);
    }


    /**
     * Sets the position of the gradient's center
     * @param centerGravity position, one of {@link #CENTER_GRAVITY_BOTTOM_LEFT}, {@link #CENTER_GRAVITY_BOTTOM_RIGHT},
     *                      {@link #CENTER_GRAVITY_BOTTOM}, {@link #CENTER_GRAVITY_CENTER},
     *                      {@link #CENTER_GRAVITY_LEFT}, {@link #CENTER_GRAVITY_RIGHT},
     *                      {@link #CENTER_GRAVITY_TOP_LEFT}, {@link #CENTER_GRAVITY_TOP_RIGHT},
     *                      {@link #CENTER_GRAVITY_TOP}
     */
    public void setCenterGravity(final @CenterGravity int centerGravity) {
        // Defaults make any unlisted value behave like CENTER_GRAVITY_CENTER.
        float centerX = 0.5f;
        float centerY = 0.5f;

        switch (centerGravity) {
            case CENTER_GRAVITY_CENTER:
                centerX = 0.5f;
                centerY = 0.5f;
                break;

            case CENTER_GRAVITY_TOP:
                centerX = 0.5f;
                centerY = 0f;
                break;

            case CENTER_GRAVITY_LEFT:
                centerX = 0f;
                centerY = 0.5f;
                break;

            case CENTER_GRAVITY_BOTTOM:
                centerX = 0.5f;
                centerY = 1f;
                break;

            case CENTER_GRAVITY_RIGHT:
                centerX = 1f;
                centerY = 0.5f;
                break;

            case CENTER_GRAVITY_TOP_LEFT:
                centerX = 0f;
                centerY = 0f;
                break;

            case CENTER_GRAVITY_TOP_RIGHT:
                centerX = 1f;
                centerY = 0f;
                break;

            case CENTER_GRAVITY_BOTTOM_LEFT:
                centerX = 0f;
                centerY = 1f;
                break;

            case CENTER_GRAVITY_BOTTOM_RIGHT:
                centerX = 1f;
                centerY = 1f;
                break;
        }

        // Fractions of the view bounds: 0 is the left or top edge and 1 is the right or bottom
        // edge.
        mGradient.setGradientCenter(centerX, centerY);
    }


    /**
     * Sets how to fill the view dimensions
     * @param fillMode mode, one of {@link #FILL_MODE_MAX_DIMENSION}, {@link #FILL_MODE_MIN_DIMENSION}
     */
    public void setFillMode(final @FillMode int fillMode) {
        mFillMode = fillMode;

        updateSize();
    }


    /**
     * Example: a 300x200 view gets radius 100 in min mode and 150 in max mode. With a corner
     * center, the min radius does not reach the opposite corner.
     */
    private void updateSize() {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        // Update gradient radius to match the desired size
        if (mFillMode == FILL_MODE_MAX_DIMENSION) {
            mGradient.setGradientRadius(Math.max(viewWidth, viewHeight) / 2.f);
        } else {
            mGradient.setGradientRadius(Math.min(viewWidth, viewHeight) / 2.f);
        }
    }

}
