/*
 * Draws a row of mMaxProgress dots as a step progress bar, coloring every dot up to and including
 * mProgressIndex with the selected color. Size, spacing and colors are read from the same
 * attribute set and indices that PageIndicator uses. Measuring and dot placement follow the same
 * formulas as PageIndicator. Changing the dot count triggers a re-measure, while changing the
 * index or colors only redraws.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.Dimensions;

public class ProgressIndicator extends View {

    private static final int DEFAULT_ITEM_SIZE_DP = 8;
    private static final int DEFAULT_ITEM_SPACING_DP = 5;
    private static final int DEFAULT_ITEM_COLOR_UNSELECTED = R.color.light_gray;
    private static final int DEFAULT_ITEM_COLOR_SELECTED = R.color.black;

    private int mItemSize;
    private int mSpacing;
    private int mItemColorSelected;
    private int mItemColorUnselected;
    /**
     * Index of the last filled dot; dots 0 through this index are drawn in the selected color.
     */
    private int mProgressIndex;
    private int mMaxProgress;
    private Paint mPaint;

    public ProgressIndicator(Context context) {
        super(context);
        init(null, 0);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Reads the PageIndicator styleable, so both views accept the same four attributes.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PageIndicator, defStyle, 0);

        // styleable indices: 0 selected color, 1 item color, 2 item size, 3 spacing
        mItemSize = a.getDimensionPixelSize(
                2,
                Dimensions.dpToPx(getResources(), DEFAULT_ITEM_SIZE_DP));
        mSpacing = a.getDimensionPixelSize(
                3,
                Dimensions.dpToPx(getResources(), DEFAULT_ITEM_SPACING_DP));
        mItemColorUnselected = a.getColor(
                1,
                ContextCompat.getColor(getContext(), DEFAULT_ITEM_COLOR_UNSELECTED));
        mItemColorSelected = a.getColor(
                0,
                ContextCompat.getColor(getContext(), DEFAULT_ITEM_COLOR_SELECTED));

        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Sample values so the layout preview shows three dots with the first two filled.
        if (isInEditMode()) {
            mMaxProgress = 3;
            mProgressIndex = 1;
        }

        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        requestLayout();
    }

    public void setProgressIndex(int progressIndex) {
        // Accepts any index from 0 through mMaxProgress inclusive.
        if (progressIndex < 0 || progressIndex > mMaxProgress) {
            throw new IndexOutOfBoundsException("Progress index must be greater than 0 and less than max progress.");
        }
        mProgressIndex = progressIndex;
        invalidate();
    }

    public void setSpacing(int spacingDp) {
        mSpacing = Dimensions.dpToPx(getResources(), spacingDp);
        requestLayout();
    }

    public void setItemColor(int color) {
        mItemColorUnselected = color;
        invalidate();
    }

    public void setSelectedItemColor(int color) {
        mItemColorSelected = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no steps there is nothing to draw.
        if (mMaxProgress == 0) {
            return;
        }

        final float radius = mItemSize / 2;
        final float centerY = getHeight() / 2;

        for (int i = 0; i < mMaxProgress; i++) {
            // Same spacing as PageIndicator: with size 8 and spacing 5, the dot centers are 4, 17,
            // 30 and so on.
            float centerX = mItemSize / 2 + i * (mItemSize + mSpacing);
            // Example with max 4 and index 1: dots 0 and 1 are selected and dots 2 and 3
            // unselected. Because the test uses <=, index 0 already fills the first dot.
            mPaint.setColor(i <= mProgressIndex ? mItemColorSelected : mItemColorUnselected);
            canvas.drawCircle(centerX, centerY, radius, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width of mMaxProgress dots with gaps between them; for a max of 0 the formula gives a
        // negative number, which Math.max clamps to 0.
        int desiredWidth = Math.max(0, mMaxProgress * mItemSize + (mMaxProgress - 1) * mSpacing);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height defaults to one dot's diameter; AT_MOST caps it and EXACTLY replaces it.
        int width = desiredWidth, height = mItemSize;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(mItemSize, heightSize);
        }

        setMeasuredDimension(width, height);
    }
}
