package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.connection.ConnectionType;

/**
 * Event that is sent when a deep sleep message is received from driver or device.
 */
public class DeviceDeepSleepEvent {
    /**
     * The address of the device.
     */
    public final String address;
    /**
     * The type of Communication through which we received the deep sleep event.
     */
    public final ConnectionType connectionType;

    /**
     * Both values are stored as given. Neither is checked for null.
     */
    public DeviceDeepSleepEvent(String address, ConnectionType connectionType) {
        this.address = address;
        this.connectionType = connectionType;
    }
}
