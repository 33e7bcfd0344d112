package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.ble.BLEAdvertisementInfo;

/**
 * Discovery event triggered whenever a new receiver is discovered.
 */
public class ReceiverFoundEvent {
    public final BLEAdvertisementInfo discoveryInfo;
    public final String address;

    /**
     * Receiver discovered through its BLE advertisement.
     *
     * @param discoveryInfo BLE advertisement package.
     * @param address       MAC address of the receiver.
     * @see BLEAdvertisementInfo
     */
    public ReceiverFoundEvent(BLEAdvertisementInfo discoveryInfo, String address) {
        // Advertisement info and address are stored separately as given. Neither is checked for
        // null or matched against the other.
        this.discoveryInfo = discoveryInfo;
        this.address = address;
    }
}
