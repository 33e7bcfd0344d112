/*
 * Names the file access modes 1 to 3 passed as the mode to Device.fileOpen, and converts a mode to
 * text; 0 and other values give "UNKNOWN".
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FileAccess {

    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int APPEND = 3;

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(READ, "READ");
        sNameMap.put(WRITE, "WRITE");
        sNameMap.put(APPEND, "APPEND");
    }

    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    @IntDef({READ, WRITE, APPEND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code { }
}
