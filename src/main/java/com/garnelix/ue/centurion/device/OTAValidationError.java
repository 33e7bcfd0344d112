/*
 * Names the OTA validation error codes 0x0000 to 0x0009. getName looks a code up in sNameMap and
 * returns "UNKNOWN" for anything unmapped, e.g. 0x000A.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OTAValidationError {


    /**
     * NONE (0) is itself a mapped code, so getName(0) returns "NONE" rather than "UNKNOWN".
     */
    public static final int NONE = 0x0000;

    public static final int INTERNAL_ERROR = 0x0001;

    public static final int FILE_SIZE_MISMATCH = 0x0002;

    public static final int MAGIC_STRING_MISMATCH = 0x0003;

    public static final int OTA_VERSION_MISMATCH = 0x0004;

    public static final int PLATFORM_MISMATCH = 0x0005;

    public static final int COMPONENT_COUNT_EXCEEDS = 0x0006;

    public static final int OTA_HEADER_CRC_CHECK_FAILED = 0x0007;

    public static final int COMPONENT_CRC_CHECK_FAILED = 0x0008;

    public static final int AUTHENTICATION_FAILED = 0x0009;

    /**
     * Each error constant needs an entry here; otherwise getName reports that code as "UNKNOWN".
     */
    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(NONE, "NONE");
        sNameMap.put(INTERNAL_ERROR, "INTERNAL_ERROR");
        sNameMap.put(FILE_SIZE_MISMATCH, "FILE_SIZE_MISMATCH");
        sNameMap.put(MAGIC_STRING_MISMATCH, "MAGIC_STRING_MISMATCH");
        sNameMap.put(OTA_VERSION_MISMATCH, "OTA_VERSION_MISMATCH");
        sNameMap.put(PLATFORM_MISMATCH, "PLATFORM_MISMATCH");
        sNameMap.put(COMPONENT_COUNT_EXCEEDS, "COMPONENT_COUNT_EXCEEDS");
        sNameMap.put(OTA_HEADER_CRC_CHECK_FAILED, "OTA_HEADER_CRC_CHECK_FAILED");
        sNameMap.put(COMPONENT_CRC_CHECK_FAILED, "COMPONENT_CRC_CHECK_FAILED");
        sNameMap.put(AUTHENTICATION_FAILED, "AUTHENTICATION_FAILED");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Returns the default "UNKNOWN" instead of null for codes outside the map.
     */
    public static String getName(@OTAValidationError.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
