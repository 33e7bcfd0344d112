/*
 * Names the two WiFi scanning band codes, 0x40 and 0x80. getName returns "UNKNOWN" for anything
 * else.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WifiScanningMode {
    public static final int GHZ_2_4 = 0x40;
    public static final int GHZ_5 = 0x80;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(GHZ_5, "GHZ_5");
        sNameMap.put(GHZ_2_4, "GHZ_2_4");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * A combined value such as 0xC0 is not a key, so it also yields "UNKNOWN".
     */
    public static String getName(@WifiScanningMode.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
