/*
 * Names the two voice trigger method codes. getName returns "BUTTON" for 0, "FAR_FIELD" for 1 and
 * "UNKNOWN" for anything else.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VoiceTriggerMethod {

    public static final int BUTTON = 0x00;

    public static final int FAR_FIELD = 0x01;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(BUTTON, "BUTTON");
        sNameMap.put(FAR_FIELD, "FAR_FIELD");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * The two-argument get returns the default rather than null.
     */
    public static String getName(@VoiceTriggerMethod.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
