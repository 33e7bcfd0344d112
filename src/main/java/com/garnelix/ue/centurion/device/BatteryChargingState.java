/*
 * Integer codes 0 to 4 describing battery charging, with compile-time checking through a
 * source-retained IntDef and a lookup of printable names.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BatteryChargingState {
    public static final int NOT_CHARGING = 0;
    public static final int SLOW_CHARGE = 1;
    public static final int FAST_CHARGE = 2;
    public static final int FULL_CHARGE = 3;
    public static final int CHARGE_ERROR = 4;

    @IntDef({
            NOT_CHARGING,
            SLOW_CHARGE,
            FAST_CHARGE,
            FULL_CHARGE,
            CHARGE_ERROR
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(NOT_CHARGING, "NOT_CHARGING");
        sNameMap.put(SLOW_CHARGE, "SLOW_CHARGE");
        sNameMap.put(FAST_CHARGE, "FAST_CHARGE");
        sNameMap.put(FULL_CHARGE, "FULL_CHARGE");
        sNameMap.put(CHARGE_ERROR, "CHARGE_ERROR");
    }

    public static String getName(@Code int code) {
        // Returns the constant's own name, or "UNKNOWN" for codes outside 0..4.
        return sNameMap.get(code, "UNKNOWN");
    }
}
