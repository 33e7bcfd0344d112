/*
 * Names the kinds of WiFi authentication item: passphrase (0), user name (1) and password (2).
 * getName maps a code to its constant's name.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WifiAuthenticationItem {
    public static final int PASSPHRASE = 0x00;

    public static final int USER_NAME = 0x01;

    public static final int PASSWORD = 0x02;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(PASSPHRASE, "PASSPHRASE");
        sNameMap.put(USER_NAME, "USER_NAME");
        sNameMap.put(PASSWORD, "PASSWORD");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Any other code, e.g. 3, gives "UNKNOWN" rather than null.
     */
    public static String getName(@WifiAuthenticationItem.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }


}
