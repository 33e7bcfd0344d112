/*
 * Defines equalizer mode codes 0 to 4, with CUSTOM as 4, and turns a code into its name; getName
 * returns "UNKNOWN" for any code outside the map.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EQMode {

    public static final int VOICES = 0x00;
    public static final int CRAMPED_SPACES = 0x01;
    public static final int BASS_JUMP = 0x02;
    public static final int STANDARD = 0x03;
    public static final int CUSTOM = 0x04;

    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(VOICES, "VOICES");
        sNameMap.put(CRAMPED_SPACES, "CRAMPED_SPACES");
        sNameMap.put(BASS_JUMP, "BASS_JUMP");
        sNameMap.put(STANDARD, "STANDARD");
        sNameMap.put(BASS_JUMP, "BASS_JUMP");
        sNameMap.put(CUSTOM, "CUSTOM");
    }

    /**
     * Looks up code in sNameMap, so 0x02 gives "BASS_JUMP" and 7 gives "UNKNOWN".
     */
    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    @IntDef({VOICES, CRAMPED_SPACES, BASS_JUMP, STANDARD, CUSTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
