/*
 * Lists color codes for two product lines and turns a code into its constant's name for display or
 * logs. The six Brooklyn codes run 256 to 261 and the six Manhattan codes 262 to 267, and the
 * static block fills each into sNameMap when the class loads. getName looks a code up there and
 * falls back to "UNKNOWN"; the source-retained ColorCode annotation only lets lint flag other ints
 * at compile time.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceColor {

    public static final int BROOKLYN_PALE_GREY = 256;
    public static final int BROOKLYN_SUPER_LEMON = 257;
    public static final int BROOKLYN_DEEP_SEA = 258;
    public static final int BROOKLYN_TIBETAN_RED = 259;
    public static final int BROOKLYN_TRUE_BLUE = 260;
    public static final int BROOKLYN_GRAPHITE = 261;
    public static final int MANHATTAN_PALE_GREY = 262;
    public static final int MANHATTAN_SUPER_LEMON = 263;
    public static final int MANHATTAN_DEEP_SEA = 264;
    public static final int MANHATTAN_TIBETAN_RED = 265;
    public static final int MANHATTAN_TRUE_BLUE = 266;
    public static final int MANHATTAN_GRAPHITE = 267;

    /**
     * Keyed by color code; each value is the matching constant's name, so 262 maps to
     * "MANHATTAN_PALE_GREY".
     */
    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(BROOKLYN_PALE_GREY, "BROOKLYN_PALE_GREY");
        sNameMap.put(BROOKLYN_SUPER_LEMON, "BROOKLYN_SUPER_LEMON");
        sNameMap.put(BROOKLYN_DEEP_SEA, "BROOKLYN_DEEP_SEA");
        sNameMap.put(BROOKLYN_TIBETAN_RED, "BROOKLYN_TIBETAN_RED");
        sNameMap.put(BROOKLYN_TRUE_BLUE, "BROOKLYN_TRUE_BLUE");
        sNameMap.put(BROOKLYN_GRAPHITE, "BROOKLYN_GRAPHITE");

        sNameMap.put(MANHATTAN_PALE_GREY, "MANHATTAN_PALE_GREY");
        sNameMap.put(MANHATTAN_SUPER_LEMON, "MANHATTAN_SUPER_LEMON");
        sNameMap.put(MANHATTAN_DEEP_SEA, "MANHATTAN_DEEP_SEA");
        sNameMap.put(MANHATTAN_TIBETAN_RED, "MANHATTAN_TIBETAN_RED");
        sNameMap.put(MANHATTAN_TRUE_BLUE, "MANHATTAN_TRUE_BLUE");
        sNameMap.put(MANHATTAN_GRAPHITE, "MANHATTAN_GRAPHITE");
    }

    public static String getName(@ColorCode int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    /**
     * Adding a color means adding a constant, a map entry and a member of this list, or getName
     * and lint will disagree.
     */
    @IntDef({BROOKLYN_PALE_GREY, BROOKLYN_SUPER_LEMON, BROOKLYN_DEEP_SEA, BROOKLYN_TIBETAN_RED,
            BROOKLYN_TRUE_BLUE,BROOKLYN_GRAPHITE, MANHATTAN_PALE_GREY, MANHATTAN_SUPER_LEMON,
            MANHATTAN_DEEP_SEA, MANHATTAN_TIBETAN_RED, MANHATTAN_TRUE_BLUE, MANHATTAN_GRAPHITE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorCode {
    }
}
