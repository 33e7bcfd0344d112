package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Balance bar: the track is filled from its middle toward the thumb, so it shows to which side
 * the value leans (left below max / 2, right above it). Values and listeners are those of a plain
 * seek bar.
 */
public class SideSeekBar extends AppCompatSeekBar {

    private static final float TRACK_HEIGHT_DP = 2f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideSeekBar(Context context) {
        super(context);
        init();
    }

    public SideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRACK_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mTrackPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        mTrackPaint.setStrokeWidth(trackHeight);
        mSidePaint.setColor(Color.WHITE);
        mSidePaint.setStrokeWidth(trackHeight);
        // The track is drawn here; the standard progress drawable would fill from the left edge.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        if (right > left) {
            float middle = (left + right) / 2f;
            float thumbX = getMax() > 0 ? left + (right - left) * (getProgress() / (float) getMax()) : middle;
            canvas.drawLine(left, centerY, right, centerY, mTrackPaint);
            canvas.drawLine(middle, centerY, thumbX, centerY, mSidePaint);
        }
        // The thumb is drawn on top of the track.
        super.onDraw(canvas);
    }
}
