/*
 * Immutable pair of a device and a WiFi value, both final and set once by the constructor.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.ue.centurion.device.Device;

public class SpeakerWifiSelectedEvent {
    public final Device device;
    public final WiFi wifi;

    public SpeakerWifiSelectedEvent(Device device, WiFi wifi) {
        this.device = device;
        this.wifi = wifi;
    }
}
