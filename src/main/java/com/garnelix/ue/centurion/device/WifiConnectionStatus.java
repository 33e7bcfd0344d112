/*
 * Names the WiFi connection status codes 0 to 3. getName turns a code into a readable name through
 * sNameMap.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WifiConnectionStatus {
    public static final int NOT_CONNECTED = 0x00;
    public static final int AP_CONNECTED = 0x01;
    public static final int ID_ADDRESS_OBTAINED = 0x02;
    public static final int INTERNET_CONNECTED = 0x03;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(NOT_CONNECTED, "NOT_CONNECTED");
        sNameMap.put(AP_CONNECTED, "AP_CONNECTED");
        // The stored name is "IP_ADDRESS_OBTAINED", not the constant's spelling
        // ID_ADDRESS_OBTAINED, so getName(2) returns the IP form.
        sNameMap.put(ID_ADDRESS_OBTAINED, "IP_ADDRESS_OBTAINED");
        sNameMap.put(INTERNET_CONNECTED, "INTERNET_CONNECTED");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Codes outside 0 to 3 give "UNKNOWN".
     */
    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

}
