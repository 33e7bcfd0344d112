/*
 * Integer codes for the two alert kinds, alarm (0) and timer (1), with names for logging.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlertType {
    public static final int ALARM = 0;
    public static final int TIMER = 1;

    @IntDef({
            ALARM,
            TIMER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(ALARM, "ALARM");
        sNameMap.put(TIMER, "TIMER");
    }

    public static String getName(@Code int code) {
        // Any value other than 0 or 1 maps to "UNKNOWN".
        return sNameMap.get(code, "UNKNOWN");
    }
}
