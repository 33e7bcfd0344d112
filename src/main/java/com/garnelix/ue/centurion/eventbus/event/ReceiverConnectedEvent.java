package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

/**
 * This event represents a state where a receiver has been connected.
 */
public class ReceiverConnectedEvent {
    /**
     * Final reference to the connected receiver, stored as given without a null check.
     */
    public final Device device;

    /**
     * The constructor for the Receiver Connected Event.
     *
     * @param device The connected device
     */
    public ReceiverConnectedEvent(Device device) {
        this.device = device;
    }
}
