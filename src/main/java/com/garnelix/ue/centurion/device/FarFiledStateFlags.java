/*
 * Holds the far field state codes 0 to 2 accepted by Device.setFarFieldState; unlike sibling
 * classes it has no name map.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FarFiledStateFlags {

    public static final int UN_MUTE = 0;
    public static final int MUTED = 1;
    public static final int WAKE_ENABLED = 2;

    @IntDef({UN_MUTE, MUTED, WAKE_ENABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
