/*
 * Wraps one device, read through getSpeaker; the field is package-private, so same-package code
 * can replace it.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class WifiSettingSelectedEvent {

    Device mSpeaker;

    public WifiSettingSelectedEvent(Device speaker) {
        mSpeaker = speaker;
    }

    public Device getSpeaker() {
        return mSpeaker;
    }
}
