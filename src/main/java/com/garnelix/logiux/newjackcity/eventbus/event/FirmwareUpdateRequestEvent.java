/*
 * Holds a Device in a public, non-final field, so a subscriber may reassign it.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class FirmwareUpdateRequestEvent {

    public Device device;

    public FirmwareUpdateRequestEvent(Device device){
        this.device = device;
    }
}
