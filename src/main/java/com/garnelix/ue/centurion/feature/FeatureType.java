/*
 * Defines the feature type flag values and a lookup from value to name. getName matches exact keys
 * only, so combined flags such as 0x60, or any other value, yield UNKNOWN; the Code annotation is
 * kept only in source.
 */
package com.garnelix.ue.centurion.feature;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeatureType
{
    public static final int ENGINEER = 0x20;
    public static final int HIDDEN   = 0x40;
    public static final int OBSOLETE = 0x80;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();

        sNameMap.put(OBSOLETE, "OBSOLETE");
        sNameMap.put(HIDDEN, "HIDDEN");
        sNameMap.put(ENGINEER, "ENGINEER");
    }

    public static String getName(int id)
    {
        return sNameMap.get(id, "UNKNOWN");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code
    {
    }
}
