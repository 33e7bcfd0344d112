/*
 * A named device function with a numeric ID and minimum supported version.
 */
package com.garnelix.ue.centurion.device;

public interface CenturionFunction {
    String getName();

    int getId();

    int getMinSupportedVersion();
}
