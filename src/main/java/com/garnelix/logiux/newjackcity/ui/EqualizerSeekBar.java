/*
 * A seek bar shown vertically, built by running the stock horizontal bar in a rotated frame.
 * Measure and size callbacks swap width and height so the superclass lays out a horizontal track
 * whose length equals the view's height. Drawing rotates the canvas so that progress 0 sits at the
 * bottom and the maximum at the top. Touch handling maps the finger's Y position to progress
 * directly. The last touch action, stored in a field, decides whether onDraw also paints a bitmap
 * label showing the value above the thumb.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.garnelix.logiux.newjackcity.R;

public class EqualizerSeekBar extends AppCompatSeekBar {

    private Bitmap mDragLabel;
    private Paint mTextPaint;
    private Drawable mThumb;
    private int mThumbSize;
    private int mDragLabelBottomMargin;
    /**
     * Starting at ACTION_UP keeps the label hidden until the first touch. ACTION_CANCEL hides it
     * again as well.
     */
    private int mCurrentActionEvent = MotionEvent.ACTION_UP;
    private int mLabelCarrotHeight;

    public EqualizerSeekBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int attrResId) {
        // Forcing LTR keeps start padding equal to left padding. The vertical math below treats
        // start padding as the bottom inset and end padding as the top.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.EqualizerSeekBar, defStyle, attrResId);
            a.recycle();
        }
        int dragLabelWidth = getResources().getDimensionPixelSize(R.dimen.eq_drag_label_width);
        int dragLabelHeight = getResources().getDimensionPixelSize(R.dimen.eq_drag_label_height);
        mDragLabelBottomMargin = getResources().getDimensionPixelOffset(R.dimen.eq_drag_label_bottom_margin);
        mDragLabel = BitmapFactory.decodeResource(getResources(), R.drawable.eq_drag_label);
        // The decoded bitmap is resized to the dimension sizes without filtering. It is then drawn
        // as is in onDraw.
        mDragLabel = Bitmap.createScaledBitmap(mDragLabel, dragLabelWidth, dragLabelHeight, false);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        float textSize = getResources().getDimensionPixelSize(R.dimen.eq_label_text_size);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mThumbSize = getResources().getDimensionPixelSize(R.dimen.eq_thumb_size);

        setThumb(ContextCompat.getDrawable(getContext(), R.drawable.eq_thumb));
    }

    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Draw the horizontal seek bar rotated into a vertical one
        c.save();
        c.rotate(270);
        // After the 270-degree turn, the horizontal track would be drawn above the view. Shifting
        // by the view's height puts its start at the bottom edge and its end at the top.
        c.translate(-super.getHeight(), 0);
        super.onDraw(c);
        c.restore();

        // While dragging, show a label with the value above the thumb
        if (mCurrentActionEvent == MotionEvent.ACTION_DOWN || mCurrentActionEvent == MotionEvent.ACTION_MOVE) {
            // The text is progress minus 128, so progress 140 is shown as "12" and progress 100 as
            // "-28".
            String progressText = String.valueOf(getProgress() - 128);
            Rect textBounds = new Rect();
            mTextPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
            // drawText places the baseline at the given y, so the text baseline ends up at the
            // label's vertical middle. The label bottom sits thumbSize plus the margin above the
            // thumb's point. The halving is integer division.
            float textBottomVerticalOffset = mThumbSize + mDragLabelBottomMargin + mDragLabel.getHeight() / 2;
            float labelBottomVerticalOffset = mThumbSize + mDragLabelBottomMargin + mDragLabel.getHeight();
            // Example: progress 128 with max 256 gives 0.5. With height 200 and both paddings 10,
            // hotspotY = 190 - 0.5 * 180 = 100.
            float progressRelativePosition = ((float) getProgress()) / getMax();
            // Start padding is measured up from the bottom edge and end padding down from the top,
            // which matches the mapping in calculateProgress.
            float hotspotY = getHeight() - getPaddingStart()
                    - progressRelativePosition * (getHeight() - getPaddingStart() - getPaddingEnd());
            // The label is centered horizontally. Its x offset is also computed with integer
            // division.
            c.drawBitmap(mDragLabel, (getWidth() - mDragLabel.getWidth()) / 2, hotspotY - labelBottomVerticalOffset, null);
            c.drawText(progressText, getWidth() / 2f, hotspotY - textBottomVerticalOffset, mTextPaint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are swapped because the bar is drawn vertically
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(super.getMeasuredHeight(), super.getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass receives the swapped size, so it sizes its track and thumb as if
        // horizontal with a length equal to the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the swapped size handling makes the superclass lay out its drawables again
        // for the new progress.
        onSizeChanged(super.getWidth(), super.getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar neither consumes the event nor records its action, so the label state
        // stays as it was.
        if (!(isEnabled())) {
            return false;
        }
        // This is stored before the switch, so onDraw shows the label for DOWN and MOVE. UP and
        // CANCEL hide it.
        mCurrentActionEvent = event.getAction();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setProgress(calculateProgress(event.getY()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                setProgress(calculateProgress(event.getY()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger still applies its final position as the value.
                setProgress(calculateProgress(event.getY()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel keeps the last progress and only clears the label through the stored
                // action.
                break;
        }
        // Returning true consumes every event while enabled, so the MOVE and UP events that follow
        // keep arriving here.
        return true;
    }

    private int calculateProgress(float y) {
        // Touches at or above the top inset clamp to the maximum, and touches at or below the
        // bottom inset clamp to 0.
        if (y <= getPaddingEnd()) {
            return getMax();
        }
        if (y >= getHeight() - getPaddingStart()) {
            return 0;
        }
        float relativeLength = getHeight() - getPaddingStart() - getPaddingEnd();
        // Y grows downwards, so the distance is measured from the top of the track. Example with
        // height 200, both paddings 10 and max 256: relativeLength is 180, and y = 100 gives (180
        // - 90) * 256 / 180 = 128. The cast truncates toward zero.
        return (int) (((relativeLength - (y - getPaddingEnd())) * getMax()) / relativeLength);
    }
}
