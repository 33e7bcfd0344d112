/*
 * Holds one Device in a final public field, set once at construction and never null-checked.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class CancelWifiConnectEvent {

    public final Device device;

    public CancelWifiConnectEvent(Device device) {
        this.device = device;
    }

}
