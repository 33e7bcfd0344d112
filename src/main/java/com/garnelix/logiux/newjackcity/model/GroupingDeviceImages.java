/*
 * Maps each speaker colour code to a pair of drawable resources, a large image and a small dot.
 * Codes 256 to 267 cover both model lines. Models of the same colour share the same drawables, so
 * only the code tells them apart. byColor scans the constants in order and falls back to graphite
 * for unknown codes.
 */
package com.garnelix.logiux.newjackcity.model;

import com.garnelix.logiux.newjackcity.R;

public enum GroupingDeviceImages {
    BROOKLYN_PALE_GREY(256, R.drawable.ic_vector_big_white, R.drawable.ic_top_white),
    BROOKLYN_SUPER_LEMON(257, R.drawable.ic_vector_big_yellow, R.drawable.ic_top_yellow),
    BROOKLYN_DEEP_SEA(258, R.drawable.ic_vector_big_green, R.drawable.ic_top_green),
    BROOKLYN_TIBETAN_RED(259, R.drawable.ic_vector_big_red, R.drawable.ic_top_red),
    BROOKLYN_TRUE_BLUE(260, R.drawable.ic_vector_big_blue, R.drawable.ic_top_blue),
    BROOKLYN_GRAPHITE(261, R.drawable.ic_vector_big_black, R.drawable.ic_top_black),
    MANHATTAN_PALE_GREY(262, R.drawable.ic_vector_big_white, R.drawable.ic_top_white),
    MANHATTAN_SUPER_LEMON(263, R.drawable.ic_vector_big_yellow, R.drawable.ic_top_yellow),
    MANHATTAN_DEEP_SEA(264, R.drawable.ic_vector_big_green, R.drawable.ic_top_green),
    MANHATTAN_TIBETAN_RED(265, R.drawable.ic_vector_big_red, R.drawable.ic_top_red),
    MANHATTAN_TRUE_BLUE(266, R.drawable.ic_vector_big_blue, R.drawable.ic_top_blue),
    MANHATTAN_GRAPHITE(267, R.drawable.ic_vector_big_black, R.drawable.ic_top_black);

    /**
     * Only the constructor assigns it, and byColor is the only code here that reads it.
     */
    private int color;
    public final int largeResId, dotResId;

    GroupingDeviceImages(int color, int largeResId, int dotResId) {
        this.color = color;
        this.largeResId = largeResId;
        this.dotResId = dotResId;
    }

    public static GroupingDeviceImages byColor(int color) {
        for (GroupingDeviceImages groupingDeviceImages : GroupingDeviceImages.values()) {
            if (groupingDeviceImages.color == color) {
                return groupingDeviceImages;
            }
        }
        // Unmatched codes such as 0 get the black drawables of BROOKLYN_GRAPHITE, the same default
        // that DeviceColourHelper picks.
        return BROOKLYN_GRAPHITE;
    }
}
