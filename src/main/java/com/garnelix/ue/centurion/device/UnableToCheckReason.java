/*
 * Names the reasons an update check could not be made. The non-zero codes sit in the top byte
 * (0x01000000, 0x02000000), and getName maps each code to its constant's name.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UnableToCheckReason {
    /**
     * Means that there is no reason.
     */
    public static final int PENDING = 0x00000000;

    /**
     * Network not connected.
     */
    public static final int NETWORK_NOT_CONNECTED = 0x01000000;

    /**
     * OTA server is down.
     */
    public static final int OTA_SERVER_DOWN = 0x02000000;

    /**
     * Keys are the full 32-bit values, so lookups must pass the shifted value, not 1 or 2.
     */
    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(PENDING, "PENDING");
        sNameMap.put(NETWORK_NOT_CONNECTED, "NETWORK_NOT_CONNECTED");
        sNameMap.put(OTA_SERVER_DOWN, "OTA_SERVER_DOWN");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * A code with any other bits set, e.g. 0x01000001, is not a key and yields "UNKNOWN".
     */
    public static String getName(@UnableToCheckReason.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
