/*
 * Connects the three fields of a VolumeSeekBar to views found by ID, and clears them again on
 * unbind. The constructor must run before the fields are used, and unbind can succeed only once.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class VolumeSeekBar_ViewBinding implements Unbinder
{
    private VolumeSeekBar target;

    public VolumeSeekBar_ViewBinding(VolumeSeekBar target)
    {
        this(target, target);
    }

    /**
     * Each lookup fails with an exception naming the field if the ID is missing from the source or
     * the view has the wrong type.
     */
    public VolumeSeekBar_ViewBinding(VolumeSeekBar target, View source)
    {
        this.target = target;

        target.mVolumeControlLayout = Utils.findRequiredViewAsType(source, R.id.volumeControlLayout, "field 'mVolumeControlLayout'", LinearLayout.class);
        target.mVolumeControl = Utils.findRequiredViewAsType(source, R.id.volumeControlBar, "field 'mVolumeControl'", AppCompatSeekBar.class);
        target.mVolumeIcon = Utils.findRequiredViewAsType(source, R.id.volumeIconImage, "field 'mVolumeIcon'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        VolumeSeekBar target = this.target;
        // Clearing target first makes a second unbind call fail instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVolumeControlLayout = null;
        target.mVolumeControl = null;
        target.mVolumeIcon = null;
    }
}
