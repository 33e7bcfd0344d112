package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

/**
 * Discovery event triggered for discovered devices (either receiver or speaker).
 * {@see IDiscoveryInfo}
 */
public class DeviceFoundEvent {
    /**
     * Final reference to the discovery info. It is neither copied nor checked for null.
     */
    public final IDiscoveryInfo discoveryInfo;

    /**
     * Notification sent when a new device has been discovered.
     *
     * @param discoveryInfo basic discovery information about the device
     */
    public DeviceFoundEvent(IDiscoveryInfo discoveryInfo) {
        this.discoveryInfo = discoveryInfo;
    }
}
