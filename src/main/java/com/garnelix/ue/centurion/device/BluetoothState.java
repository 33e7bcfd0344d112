/*
 * Integer codes for Bluetooth states, with compile-time IntDef checking only; unlike the sibling
 * code classes, it has no name lookup.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothState {
    public static final int DISCOVERABLE = 0;
    public static final int CONNECTED = 1;
    public static final int STREAMING = 2;

    @IntDef({
            DISCOVERABLE,
            CONNECTED,
            STREAMING
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}
}
