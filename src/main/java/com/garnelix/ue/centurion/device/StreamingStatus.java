/*
 * Names the four streaming status codes, 0x00 to 0x03. getName turns a code into its constant's
 * name through sNameMap.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StreamingStatus {
    /**
     * Not streaming
     */
    public static final int NO_STREAMING = 0x00;
    /**
     * Bluetooth streaming
     */
    public static final int BT = 0x01;
    /**
     * Wifi streaming
     */
    public static final int WIFI = 0x02;
    /**
     * Broadcast streaming
     */
    public static final int BROADCAST = 0x03;

    /**
     * Keyed by status code; a new status needs an entry here or getName reports it as "UNKNOWN".
     */
    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(NO_STREAMING, "NO_STREAMING");
        sNameMap.put(BT, "BT");
        sNameMap.put(WIFI, "WIFI");
        sNameMap.put(BROADCAST, "BROADCAST");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Any code outside 0 to 3, e.g. 4, returns "UNKNOWN" rather than null.
     */
    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
