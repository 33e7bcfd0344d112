package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

/**
 * Event that is sent when a device has been connected.
 */
public class DeviceConnectedEvent {
    /**
     * The connected device. The reference is final and stored without a null check.
     */
    public final Device device;

    public DeviceConnectedEvent(Device device) {
        this.device = device;
    }
}
