package com.garnelix.ue.centurion.eventbus.event;

/**
 * Event that is sent when Security authorization fails for a BLE device.
 * @see AuthorizationStatus
 */
public class AuthorizationFailedEvent {
    /**
     * Address of the BLE device whose security authorization failed.
     */
    public final String address;

    public AuthorizationFailedEvent(String address) {
        this.address = address;
    }
}
