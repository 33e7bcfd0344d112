/*
 * Read view of a discovered device, with the connection type as its only settable field.
 */
package com.garnelix.ue.centurion.discovery;

import com.garnelix.ue.centurion.connection.ConnectionType;

public interface IDiscoveryInfo {
    ConnectionType getConnectionType();

    void setConnectionType(ConnectionType connectionType);
    String getAddress();

    boolean isPowerOn();

    long getObservationTime();

    int getVersion();
}
