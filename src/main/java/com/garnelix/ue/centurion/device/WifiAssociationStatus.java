/*
 * Names the WiFi association result codes: success (0), authentication failure (1) and association
 * failure (2). getName maps a code to its name through sNameMap.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WifiAssociationStatus {


    public static final int WIFI_CONNECTION_SUCCESS = 0x00;

    public static final int AUTHENTICATION_FAIL = 0x01;

    public static final int ASSOCIATION_FAIL = 0x02;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(WIFI_CONNECTION_SUCCESS, "WIFI_CONNECTION_SUCCESS");
        sNameMap.put(AUTHENTICATION_FAIL, "AUTHENTICATION_FAIL");
        sNameMap.put(ASSOCIATION_FAIL, "ASSOCIATION_FAIL");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Codes outside 0 to 2 return the "UNKNOWN" default instead of null.
     */
    public static String getName(@WifiAssociationStatus.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

}
