/*
 * Maps the integer colour codes a speaker reports to the SpeakerColorScheme used to draw it. A
 * static table is filled once when the class loads, with codes 256 to 261 for the brooklyn line
 * and 262 to 267 for the manhattan line. getSpeakerColor only reads that table.
 */
package com.garnelix.logiux.newjackcity.model;

import android.util.SparseArray;

public class DeviceColourHelper {

    /**
     * SparseArray keys on ints without boxing; it is written only in the static block, so every
     * later read sees the same fixed table.
     */
    private static final SparseArray<SpeakerColorScheme> mColourSchemeMap = new SparseArray<>();

    static {
        // brooklyn
        mColourSchemeMap.put(256, SpeakerColorScheme.BROOKLYN_PALE_GREY);
        mColourSchemeMap.put(257, SpeakerColorScheme.BROOKLYN_SUPER_LEMON);
        mColourSchemeMap.put(258, SpeakerColorScheme.BROOKLYN_DEEP_SEA);
        mColourSchemeMap.put(259, SpeakerColorScheme.BROOKLYN_TIBETAN_RED);
        mColourSchemeMap.put(260, SpeakerColorScheme.BROOKLYN_TRUE_BLUE);
        mColourSchemeMap.put(261, SpeakerColorScheme.BROOKLYN_GRAPHITE);
        // manhattan
        mColourSchemeMap.put(262, SpeakerColorScheme.MANHATTAN_PALE_GREY);
        mColourSchemeMap.put(263, SpeakerColorScheme.MANHATTAN_SUPER_LEMON);
        mColourSchemeMap.put(264, SpeakerColorScheme.MANHATTAN_DEEP_SEA);
        mColourSchemeMap.put(265, SpeakerColorScheme.MANHATTAN_TIBETAN_RED);
        mColourSchemeMap.put(266, SpeakerColorScheme.MANHATTAN_TRUE_BLUE);
        mColourSchemeMap.put(267, SpeakerColorScheme.MANHATTAN_GRAPHITE);
    }

    public static SpeakerColorScheme getSpeakerColor(int color) {
        SpeakerColorScheme colorScheme = mColourSchemeMap.get(color);
        if (colorScheme == null) {
            // Any code outside 256 to 267, such as 0 or 300, gets BROOKLYN_GRAPHITE, the scheme
            // that code 261 maps to.
            colorScheme = SpeakerColorScheme.BROOKLYN_GRAPHITE;
        }
        return colorScheme;
    }
}
