/*
 * Draws a row of dots, one per page, plus a selected dot that slides between positions as a
 * ViewPager scrolls. Dot size, spacing and colors come from XML attributes or from setters.
 * Changing the page count, spacing or single-page flag triggers a re-measure, while selection and
 * color changes only redraw. onPageScrolled supplies a page index and a fractional offset, which
 * onDraw turns into the x position of the selected dot.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.Dimensions;

public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * The default size and spacing are in dp and are converted to pixels in init when no attribute
     * overrides them.
     */
    private static final int DEFAULT_ITEM_SIZE_DP = 8;
    private static final int DEFAULT_ITEM_SPACING_DP = 5;
    private static final int DEFAULT_ITEM_COLOR_UNSELECTED = R.color.light_gray;
    private static final int DEFAULT_ITEM_COLOR_SELECTED = R.color.black;

    private int mItemSize;
    private int mSpacing;
    private int mItemColorSelected;
    private int mItemColorUnselected;
    private int mPageIndex;
    /**
     * Fraction of the way from mPageIndex toward the next page, as reported during a scroll; 0
     * means the dot rests exactly on a page.
     */
    private float mItemOffset;
    private int mPageCount;
    /**
     * When false, a single page draws nothing; zero pages never draw.
     */
    private boolean mShowForSinglePage;
    private Paint mPaint;

    public PageIndicator(Context context) {
        super(context);
        init(null, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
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

        // Sample values so the layout preview shows three dots with the middle one selected.
        if (isInEditMode()) {
            mPageCount = 3;
            mPageIndex = 1;
        }
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        requestLayout();
    }

    public void setPageIndex(int pageIndex) {
        if (pageIndex < 0 || pageIndex > mPageCount) {
            throw new IndexOutOfBoundsException("Page index must be greater than 0 and less than page count");
        }
        mPageIndex = pageIndex;
        // Resetting the offset snaps the selected dot exactly onto the new page instead of leaving
        // it partway through a scroll.
        mItemOffset = 0.0f;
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

    public void setShowForSinglePage(boolean show) {
        mShowForSinglePage = show;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for zero pages, or for one page unless mShowForSinglePage is set.
        if (mPageCount == 0 || (!mShowForSinglePage && mPageCount < 2)) {
            // don't draw anything at all
            return;
        }

        // mItemSize / 2 is integer division, so a 9px item gives a radius of 4.
        final float radius = mItemSize / 2;
        final float centerY = getHeight() / 2;

        // draw all un-selected circles
        mPaint.setColor(mItemColorUnselected);
        for (int i = 0; i < mPageCount; i++) {
            // With size 8 and spacing 5, the dot centers fall at 4, 17 and 30.
            final float centerX = mItemSize / 2 + i * (mItemSize + mSpacing);
            canvas.drawCircle(centerX, centerY, radius, mPaint);
        }

        // draw selected indicator
        mPaint.setColor(mItemColorSelected);
        // Example with index 1, offset 0.5, size 8 and spacing 5: 1.5 * 13 + 4 + 0.5 = 24. Adding
        // 0.5 before the int cast rounds to the nearest pixel.
        float centerX = (mPageIndex + mItemOffset) * (mItemSize + mSpacing) + mItemSize / 2
                + 0.5f;
        canvas.drawCircle((int) centerX, centerY, radius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three pages of size 8 with spacing 5 give 3 * 8 + 2 * 5 = 34. With zero pages the
        // formula gives -5, which Math.max raises to 0.
        int desiredWidth = Math.max(0, mPageCount * mItemSize + (mPageCount - 1) * mSpacing);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // These values stand for UNSPECIFIED mode; AT_MOST caps them at the parent's limit and
        // EXACTLY replaces them.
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly while the pager moves; position is the left-hand page and
        // positionOffset is how far it has moved toward the next one.
        mPageIndex = position;
        mItemOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The index is only snapped when no scroll offset is pending; while scrolling,
        // onPageScrolled drives the dot's position.
        if (mItemOffset == 0f) {
            setPageIndex(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no op
    }
}
