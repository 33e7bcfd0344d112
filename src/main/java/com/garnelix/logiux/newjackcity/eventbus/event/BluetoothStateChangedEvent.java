/*
 * Wraps one boolean, isEnabled, which subscribers read directly as a public mutable field.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class BluetoothStateChangedEvent {

   public boolean isEnabled;

    public BluetoothStateChangedEvent(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
