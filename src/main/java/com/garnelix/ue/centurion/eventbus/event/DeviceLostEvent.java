package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

/**
 * Discovery event triggered when a device has been lost.
 */
public class DeviceLostEvent {
    public final IDiscoveryInfo discoveryInfo;

    /**
     * Notification sent when a device has been lost.
     *
     * @param discoveryInfo basic discovery information about the lost device
     */
    public DeviceLostEvent(IDiscoveryInfo discoveryInfo){
        // Stored as given. The reference is not copied or checked for null.
        this.discoveryInfo = discoveryInfo;
    }
}
