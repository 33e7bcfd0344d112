/*
 * Maps model ids 1 to 6 to model names for display; getName returns "UNKNOWN" for 0 or anything
 * above 6, as the Code annotation is checked only by lint.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceModelID {

    public static final int KORA = 0x01;
    public static final int CARIBE = 0x02;
    public static final int TITUS = 0x03;
    public static final int MAXIMUS = 0x04;
    public static final int MANHATTAN = 0x05;
    public static final int BROOKLYN = 0x06;

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(KORA, "KORA");
        sNameMap.put(CARIBE, "CARIBE");
        sNameMap.put(TITUS, "TITUS");
        sNameMap.put(MAXIMUS, "MAXIMUS");
        sNameMap.put(MANHATTAN, "MANHATTAN");
        sNameMap.put(BROOKLYN, "BROOKLYN");
    }

    /**
     * Looks up code in sNameMap; a code of 0x05 returns "MANHATTAN".
     */
    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    @IntDef({KORA, CARIBE, TITUS, MAXIMUS, MANHATTAN, BROOKLYN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
