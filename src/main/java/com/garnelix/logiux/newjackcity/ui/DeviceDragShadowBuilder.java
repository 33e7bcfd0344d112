/*
 * Builds a drag shadow from a speaker image picked by color and an optional name. The constructor
 * computes every size once: a name band of height mNameHeight on top, with the image below it,
 * centered across a width of mWidth. onProvideShadowMetrics reports those values, and onDrawShadow
 * paints with the same numbers, so the shadow size, the touch point and the drawing stay in step.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.model.GroupingDeviceImages;

/**
 * Drag shadow of a speaker: its image at the normal grouping size, with the speaker name above it.
 * The touch point is the image center, so a drop position is where the speaker's center lands.
 */
public class DeviceDragShadowBuilder extends View.DragShadowBuilder {

    /**
     * The name size is in sp, so it follows the user's font scale.
     */
    private static final float NAME_TEXT_SIZE_SP = 14f;
    private static final float NAME_MARGIN_DP = 4f;

    private final Drawable mDeviceImage;
    private final Point mImageSize;
    private final String mName;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 0 when there is no name; otherwise it is the text line height plus the margin.
     */
    private final int mNameHeight;
    /**
     * The wider of the image and the name, and at least 1 px.
     */
    private final int mWidth;

    public DeviceDragShadowBuilder(Context context, String name, int color) {
        // No view is passed, so the base class has nothing to measure or draw; the two overrides
        // supply both.
        super();
        mImageSize = UEDeviceView.getDeviceDimensions(UEDeviceView.DisplayMode.MODE_NORMAL, color, context);
        // The drawable can be null, in which case only the name is drawn.
        mDeviceImage = ContextCompat.getDrawable(context, GroupingDeviceImages.byColor(color).largeResId);
        mName = name;

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, NAME_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));

        if (TextUtils.isEmpty(mName)) {
            mNameHeight = 0;
            mWidth = Math.max(1, mImageSize.x);
        } else {
            int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NAME_MARGIN_DP,
                    context.getResources().getDisplayMetrics()));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // For example, ascent -13 and descent 4 with a 3 px margin give ceil(17) + 3 = 20.
            mNameHeight = (int) Math.ceil(fm.descent - fm.ascent) + margin;
            // For example, a 120 px wide image and a 150 px name give a width of 150.
            mWidth = Math.max(Math.max(1, mImageSize.x), (int) Math.ceil(mTextPaint.measureText(mName)));
        }
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        // A shadow must be at least 1x1 px, or the drag does not start.
        outShadowSize.set(mWidth, Math.max(1, mNameHeight + mImageSize.y));
        // For example, width 150, name band 20 and a 120x120 image give a touch point of (75, 80),
        // the image center.
        outShadowTouchPoint.set(mWidth / 2, mNameHeight + mImageSize.y / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (mNameHeight > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // A baseline at -ascent puts the top of the text at y = 0.
            canvas.drawText(mName, mWidth / 2f, -fm.ascent, mTextPaint);
        }
        if (mDeviceImage != null) {
            // When the name is wider than the image, left is positive and the image sits centered
            // under the name.
            int left = (mWidth - mImageSize.x) / 2;
            mDeviceImage.setBounds(left, mNameHeight, left + mImageSize.x, mNameHeight + mImageSize.y);
            mDeviceImage.draw(canvas);
        }
    }
}
