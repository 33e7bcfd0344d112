package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//oneOf (ERROR)
//  INVALID_FEATURE     = 0x01; // Feature not supported in product
//  INVALID_FUNCTION    = 0x02; // Function not supported in product
//  INVALID_SIZE        = 0x03; // SetValue size does not match
//  INVALID_SWID        = 0x04; // invalid software ID
//  INVALID_PARAM       = 0x05; // Invalid parameter
//  TIMEOUT             = 0x06; // Timeout fetching data
//  LOW_RESOURCE        = 0x07; // Run-time resource is low
//  NOT_CONNECTED       = 0x08; // Not connected
//  BUSY                = 0x09; // Service is busy
//  NOT_AVAILABLE       = 0x0a; // Not offered by current device state
//  FAILED              = 0x0b;
//  MALFORMED           = 0x0c; // Data not well formed
//  NOT_AUTHORIZED      = 0x0e;
public class CenturionError {
    /**
     * No zero code and no 0x0d are defined, so getName returns UNKNOWN for either.
     */
    public static final int INVALID_FEATURE  = 0x01; // Feature not supported in product
    public static final int INVALID_FUNCTION = 0x02; // Function not supported in product
    public static final int INVALID_SIZE     = 0x03; // SetValue size does not match
    public static final int INVALID_SWID     = 0x04; // invalid software ID
    public static final int INVALID_PARAM    = 0x05; // Invalid parameter
    public static final int TIMEOUT          = 0x06; // Timeout fetching data
    public static final int LOW_RESOURCE     = 0x07; // Run-time resource is low
    public static final int NOT_CONNECTED    = 0x08; // Not connected
    public static final int BUSY             = 0x09; // Service is busy
    public static final int NOT_AVAILABLE    = 0x0a; // Not offered by current device state
    public static final int FAILED           = 0x0b;
    public static final int MALFORMED        = 0x0c; // Data not well formed
    public static final int NOT_AUTHORIZED   = 0x0e;
    @IntDef({
            INVALID_FEATURE,
            INVALID_FUNCTION,
            INVALID_SIZE,
            INVALID_SWID,
            INVALID_PARAM,
            TIMEOUT,
            LOW_RESOURCE,
            NOT_CONNECTED,
            BUSY,
            NOT_AVAILABLE,
            FAILED,
            MALFORMED,
            NOT_AUTHORIZED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    /**
     * Every code in Code has an entry. A new code needs an entry here too, or it logs as UNKNOWN.
     */
    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(INVALID_FEATURE, "INVALID_FEATURE");
        sNameMap.put(INVALID_FUNCTION, "INVALID_FUNCTION");
        sNameMap.put(INVALID_SIZE, "INVALID_SIZE");
        sNameMap.put(INVALID_SWID, "INVALID_SWID");
        sNameMap.put(INVALID_PARAM, "INVALID_PARAM");
        sNameMap.put(TIMEOUT, "TIMEOUT");
        sNameMap.put(LOW_RESOURCE, "LOW_RESOURCE");
        sNameMap.put(NOT_CONNECTED, "NOT_CONNECTED");
        sNameMap.put(BUSY, "BUSY");
        sNameMap.put(NOT_AVAILABLE, "NOT_AVAILABLE");
        sNameMap.put(FAILED, "FAILED");
        sNameMap.put(MALFORMED, "MALFORMED");
        sNameMap.put(NOT_AUTHORIZED, "NOT_AUTHORIZED");
    }

    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
