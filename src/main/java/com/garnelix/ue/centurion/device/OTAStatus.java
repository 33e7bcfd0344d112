/*
 * Names the OTA status codes 0x00 to 0x09. getName turns a code into its constant's name and
 * returns "UNKNOWN" for any code not in sNameMap, e.g. 0x0A.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OTAStatus {

    public static final int FIRMWARE_UP_TO_DATE = 0x00;

    public static final int CHECKING_FOR_UPDATE = 0x01;

    public static final int DOWNLOADING = 0x02;

    public static final int NEW_FIRMWARE_AVAILABLE = 0x03;

    public static final int INSTALLING = 0x04;

    public static final int CHECK_FAIL = 0x05;

    public static final int DOWNLOAD_FAIL = 0x06;

    public static final int VALIDATION_FAIL = 0x07;

    public static final int LOW_BATTERY = 0x08;

    public static final int NOT_CONNECTED = 0x09;

    /**
     * Keyed by status code; a status constant added without an entry here is reported by getName
     * as "UNKNOWN".
     */
    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(FIRMWARE_UP_TO_DATE, "FIRMWARE_UP_TO_DATE");
        sNameMap.put(CHECKING_FOR_UPDATE, "CHECKING_FOR_UPDATE");
        sNameMap.put(DOWNLOADING, "DOWNLOADING");
        sNameMap.put(NEW_FIRMWARE_AVAILABLE, "NEW_FIRMWARE_AVAILABLE");
        sNameMap.put(INSTALLING, "INSTALLING");
        sNameMap.put(CHECK_FAIL, "CHECK_FAIL");
        sNameMap.put(DOWNLOAD_FAIL, "DOWNLOAD_FAIL");
        sNameMap.put(VALIDATION_FAIL, "VALIDATION_FAIL");
        sNameMap.put(LOW_BATTERY, "LOW_BATTERY");
        sNameMap.put(NOT_CONNECTED, "NOT_CONNECTED");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * The two-argument SparseArray.get returns the default "UNKNOWN" instead of null for an
     * unmapped code, so callers need no null check.
     */
    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

}
