/*
 * Names the IP address types 0 to 2 and converts a type code to text; lookup is by key, so the
 * order of the map entries does not matter.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IPType {

    public static final int NO_IP = 0x00;
    public static final int IPV4 = 0x01;
    public static final int IPV6 = 0x02;

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(IPV4, "IPV4");
        sNameMap.put(IPV6, "IPV6");
        sNameMap.put(NO_IP, "NO_IP");
    }

    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    @IntDef({NO_IP, IPV4, IPV6})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
