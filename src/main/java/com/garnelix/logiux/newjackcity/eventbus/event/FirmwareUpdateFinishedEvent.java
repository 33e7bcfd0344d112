/*
 * Carries a Device and a public skipBluetoothPairingAfterOta flag, and unlike most events here the
 * device can be replaced through setDevice().
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class FirmwareUpdateFinishedEvent {
    private Device mDevice;

    public boolean skipBluetoothPairingAfterOta;

    public FirmwareUpdateFinishedEvent(Device device, boolean skipBluetoothPairingAfterOta) {
        this.skipBluetoothPairingAfterOta = skipBluetoothPairingAfterOta;
        mDevice = device;
    }

    /**
     * The flag keeps its default value here, so skipBluetoothPairingAfterOta reads false.
     */
    public FirmwareUpdateFinishedEvent(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }
}
