/*
 * Immutable message carrying one device, fixed by the final field at construction.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class SpeakerSelectedEvent {
    public final Device device;

    public SpeakerSelectedEvent(Device device) {
        this.device = device;
    }
}
