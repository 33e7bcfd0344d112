/*
 * Names the two speaker models with their display names and derives a speaker's model from its
 * colour code.
 */
package com.garnelix.logiux.newjackcity.model;

public enum DeviceType {
    MANHATTAN("Megablast"),
    BROOKLYN("Blast");

    public final String displayName;

    DeviceType(String displayName){
        this.displayName = displayName;
    }

    public static DeviceType byColor(int color) {
        // Only codes 262 to 267 map to MANHATTAN; every other value, unknown ones included, falls
        // back to BROOKLYN.
        if(264 == color || 267 == color || 262 == color || 263 == color || 266 == color || 265 == color) {
            return MANHATTAN;
        }
        return BROOKLYN;
    }
}
