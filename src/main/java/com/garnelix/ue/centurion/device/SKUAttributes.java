/*
 * Names the SKU attribute codes REGULAR (0) and AVS (1). getName returns "UNKNOWN" for any other
 * code, e.g. 2.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SKUAttributes {

    public static final int REGULAR = 0x00;
    public static final int AVS = 0x01;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(REGULAR, "REGULAR");
        sNameMap.put(AVS, "AVS");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Unmapped codes give the "UNKNOWN" default instead of null.
     */
    public static String getName(@SKUAttributes.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
