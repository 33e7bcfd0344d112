/*
 * Integer codes for connection lifecycle states. A source-retained IntDef lets lint check ints
 * annotated with Code, and a SparseArray supplies printable names.
 */
package com.garnelix.ue.centurion.connection;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConnectionState {
    public static final int CONNECTING = 0;
    public static final int FULLY_CONNECTED = 1;
    public static final int DISCONNECTING = 2;
    public static final int DISCONNECTED = 3;
    public static final int DEEP_SLEEP_CONNECTED = 4;
    public static final int DEEP_SLEEP_NOT_CONNECTED = 5;
    public static final int WAKE_UP_FROM_SLEEP = 6;

    /**
     * WAKE_UP_FROM_SLEEP (6) is listed neither here nor in sNameMap, so getName(6) returns
     * "UNKNOWN".
     */
    @IntDef({
            CONNECTING,
            FULLY_CONNECTED,
            DISCONNECTING,
            DISCONNECTED,
            DEEP_SLEEP_CONNECTED,
            DEEP_SLEEP_NOT_CONNECTED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(CONNECTING, "CONNECTING");
        // FULLY_CONNECTED is printed as "CONNECTED", not under its constant name.
        sNameMap.put(FULLY_CONNECTED, "CONNECTED");
        sNameMap.put(DISCONNECTING, "DISCONNECTING");
        sNameMap.put(DISCONNECTED, "DISCONNECTED");
        sNameMap.put(DEEP_SLEEP_CONNECTED, "DEEP_SLEEP_CONNECTED");
        sNameMap.put(DEEP_SLEEP_NOT_CONNECTED, "DEEP_SLEEP_NOT_CONNECTED");
    }

    public static String getName(@Code int code) {
        // Any code without a map entry falls back to "UNKNOWN".
        return sNameMap.get(code, "UNKNOWN");
    }
}
