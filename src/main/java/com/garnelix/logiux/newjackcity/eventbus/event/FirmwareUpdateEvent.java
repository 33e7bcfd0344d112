/*
 * Holds a Device set at construction; getDevice() returns it, and with no setter it stays fixed.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class FirmwareUpdateEvent {
    private Device mDevice;

    public FirmwareUpdateEvent(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }
}
