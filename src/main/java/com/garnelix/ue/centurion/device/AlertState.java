/*
 * Integer codes 0 to 3 for alert playback states, with compile-time checking through IntDef and a
 * SparseArray of printable names.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlertState {
    public static final int STOPPED = 0;
    public static final int STARTED = 1;
    public static final int FOREGROUND = 2;
    public static final int BACKGROUND = 3;

    @IntDef({
            STOPPED,
            STARTED,
            FOREGROUND,
            BACKGROUND
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(STOPPED, "STOPPED");
        sNameMap.put(STARTED, "STARTED");
        sNameMap.put(FOREGROUND, "FOREGROUND");
        sNameMap.put(BACKGROUND, "BACKGROUND");
    }

    public static String getName(@Code int code) {
        // Codes outside 0..3 return "UNKNOWN".
        return sNameMap.get(code, "UNKNOWN");
    }
}
