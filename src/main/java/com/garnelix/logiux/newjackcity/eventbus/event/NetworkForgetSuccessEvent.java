/*
 * Optionally carries a Device, and getDevice() returns whatever speaker the constructor received.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class NetworkForgetSuccessEvent {
    Device mSpeaker = null;

    /**
     * With no argument mSpeaker stays null, so subscribers must handle a null from getDevice().
     */
    public NetworkForgetSuccessEvent() {}

    public NetworkForgetSuccessEvent(Device speaker) {
        mSpeaker = speaker;
    }

    public Device getDevice() {
        return mSpeaker;
    }
}
