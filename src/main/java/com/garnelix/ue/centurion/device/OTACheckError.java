package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes reported by an OTA update check.
 */
public class OTACheckError {
    /**
     * Means that there is no error in the last check. It does not mean that this check was successful.
     */
    public static final int PENDING = 0x0000;

    /**
     * Network not connected.
     */
    public static final int NETWORK_NOT_CONNECTED = 0x0001;

    /**
     * OTA server is down.
     */
    public static final int OTA_SERVER_DOWN = 0x0002;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(PENDING, "PENDING");
        sNameMap.put(NETWORK_NOT_CONNECTED, "NETWORK_NOT_CONNECTED");
        sNameMap.put(OTA_SERVER_DOWN, "OTA_SERVER_DOWN");
    }

    /**
     * This marker is source-only and performs no runtime check. getName returns "UNKNOWN" for any
     * value other than 0 to 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    public static String getName(@OTACheckError.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
