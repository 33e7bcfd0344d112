/*
 * Pairs a speaker status with a device; both fields are public and mutable, so receivers can
 * change them after construction.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.logiux.newjackcity.model.SpeakerStatus;
import com.garnelix.ue.centurion.device.Device;

public class SpeakerStatusUpdateEvent {
    public SpeakerStatus speakerStatus;
    public Device device;

    public SpeakerStatusUpdateEvent(SpeakerStatus speakerStatus, Device device) {
        this.speakerStatus = speakerStatus;
        this.device = device;
    }
}
