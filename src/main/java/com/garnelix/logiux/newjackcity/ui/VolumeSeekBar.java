/*
 * Wraps a seek bar and a volume icon, inflated from a layout, as one view, and passes the
 * progress, max, listener and enabled calls on to the inner seek bar. setInactive swaps the bar's
 * drawables and tints the icon so it looks inactive, without disabling the bar.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class VolumeSeekBar extends FrameLayout
{
    /**
     * ButterKnife fills these fields from the inflated layout in init. They are package-private so
     * the binding class in the same package can assign them.
     */
    @BindView(R.id.volumeControlLayout)
    LinearLayout mVolumeControlLayout;

    @BindView(R.id.volumeControlBar)
    AppCompatSeekBar mVolumeControl;

    @BindView(R.id.volumeIconImage)
    ImageView mVolumeIcon;

    public VolumeSeekBar(Context context)
    {
        super(context);
        init(context);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // inflate with this as the root attaches the layout to this view and returns this view, so
        // the binding searches the new children.
        ButterKnife.bind(this, inflate(context, R.layout.view_volume_seekbar, this));
    }

    public void setMax(int max)
    {
        mVolumeControl.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener)
    {
        mVolumeControl.setOnSeekBarChangeListener(listener);
    }

    public int getProgress()
    {
        return mVolumeControl.getProgress();
    }

    public void setProgress(int progress)
    {
        mVolumeControl.setProgress(progress);
    }

    /**
     * The child seek bar is enabled or disabled together with this view, so its touch handling
     * follows setEnabled.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        mVolumeControl.setEnabled(enabled);
    }

    /**
     * New drawables are loaded on every call, so the bar gets its own instances each time. The
     * enabled state is left unchanged.
     */
    public void setInactive(boolean inactive)
    {
        Drawable normal_progress = ContextCompat.getDrawable(getContext(), R.drawable.volume_bar);
        Drawable inactive_progress = ContextCompat.getDrawable(getContext(), R.drawable.volume_bar_inactive);
        Drawable normal_thumb = ContextCompat.getDrawable(getContext(), R.drawable.volume_thumb);
        Drawable inactive_thumb = ContextCompat.getDrawable(getContext(), R.drawable.volume_thumb_inactive);
        int normalIconColor = ContextCompat.getColor(getContext(), R.color.white);
        int inactiveIconColor = ContextCompat.getColor(getContext(), R.color.opacity_white_40_percent);

        mVolumeControl.setThumb(inactive ? inactive_thumb : normal_thumb);
        mVolumeControl.setProgressDrawable(inactive ? inactive_progress : normal_progress);
        // MULTIPLY with white leaves the icon as it is, while the 40% white darkens it and makes
        // it partly transparent.
        mVolumeIcon.setColorFilter(inactive ? inactiveIconColor : normalIconColor, PorterDuff.Mode.MULTIPLY);
    }
}
