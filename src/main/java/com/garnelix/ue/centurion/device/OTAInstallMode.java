package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Install mode codes. Only 0x00 and 0x01 are named, so any other value reports "UNKNOWN".
 */
public class OTAInstallMode {
    /**
     * The device will download and install the upgrade without user intervention and it will reboot automatically when it is done.
     */
    public static final int AUTOMATIC = 0x00;

    /**
     * This will prevent device from installing the upgrade without user intervention. DEvice will still download the upgrade automatically but
     * not install it.
     */
    public static final int MANUAL = 0x01;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(AUTOMATIC, "AUTOMATIC");
        sNameMap.put(MANUAL, "MANUAL");
    }

    /**
     * This marker is source-only, so an arbitrary int still compiles and runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    public static String getName(@OTAInstallMode.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
