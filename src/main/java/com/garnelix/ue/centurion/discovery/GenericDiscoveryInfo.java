/*
 * Extends discovery info with a device color, a model number and a name taken at construction;
 * equality still comes from the inherited address check, so these extra fields never affect equals
 * or hashCode.
 */
package com.garnelix.ue.centurion.discovery;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.connection.ConnectionType;

public class GenericDiscoveryInfo extends DiscoveryInfo {
    private int mColor;
    private int mModel;
    private String mName;
    public GenericDiscoveryInfo(ConnectionType connectionType, String address, int deviceColor, int model, String deviceName, long observationTime, boolean isPowerOn, int version) {
        super(connectionType, address, observationTime, isPowerOn, version);
        mColor = deviceColor;
        mModel = model;
        // A null name throws here, after the parent's checks have passed.
        mName = checkNotNull(deviceName);
    }

    public int getDeviceColor() {
        return mColor;
    }

    public int getModel() {return mModel;}

    public String getName() {
        return mName;
    }
}
