package com.garnelix.ue.centurion.eventbus.event;

import android.bluetooth.BluetoothDevice;

import com.garnelix.ue.centurion.ble.BLEAdvertisementInfo;

/**
 * Discovery event in speaker domain when we get BLE device advertisement package.
 */

public class BLEAdvertisementPackageReceivedEvent {
    /**
     * Both references are final, so they cannot change after the event is posted. Neither is
     * checked for null.
     */
    public final BluetoothDevice device;
    public final BLEAdvertisementInfo info;

    /**
     * Event sent when a new BLE advertisement is received.
     *
     * @param device device information.
     * @param info   advertised information associated with this device.
     */
    public BLEAdvertisementPackageReceivedEvent(BluetoothDevice device, BLEAdvertisementInfo info) {
        this.device = device;
        this.info = info;
    }

}
