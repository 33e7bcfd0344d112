/*
 * Defines the channel position codes 0 to 3 and maps each to a display name; getName returns
 * "UNKNOWN" for any other int, since the source-retained Code annotation is only checked by lint,
 * not at runtime.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChannelPosition {

    public static final int RESERVED = 0, LEFT = 1, RIGHT = 2, CENTER = 3;
    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(RESERVED, "Reserved");
        sNameMap.put(LEFT, "Left");
        sNameMap.put(RIGHT, "Right");
        sNameMap.put(CENTER, "Center");
    }

    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    @IntDef({RESERVED, LEFT, RIGHT, CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
