/*
 * Names the connection states 0 to 5 that a device can report and turns a state code into text,
 * with "UNKNOWN" for any code not in the map.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceConnectionState {

    /**
     * Declared before the constants but still filled correctly, because the constants are
     * compile-time constants and the static block runs after this field is set.
     */
    public static final SparseArray<String> sNameMap = new SparseArray<>();
    public static final int NOT_CONNECTED = 0x00;
    public static final int CONNECTED = 0x01;
    public static final int IP_ADDRESS_OBTAINED = 0x02;
    public static final int INTERNET_CONNECTED = 0x03;
    public static final int DISCONNECTING = 0x04;
    public static final int CONNECTING = 0x05;

    static {
        sNameMap.put(NOT_CONNECTED, "NOT_CONNECTED");
        sNameMap.put(CONNECTED, "CONNECTED");
        sNameMap.put(IP_ADDRESS_OBTAINED, "IP_ADDRESS_OBTAINED");
        sNameMap.put(INTERNET_CONNECTED, "INTERNET_CONNECTED");
        sNameMap.put(DISCONNECTING, "DISCONNECTING");
        sNameMap.put(CONNECTING, "CONNECTING");

    }

    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    @IntDef({NOT_CONNECTED, CONNECTED, IP_ADDRESS_OBTAINED, INTERNET_CONNECTED, DISCONNECTING, CONNECTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
