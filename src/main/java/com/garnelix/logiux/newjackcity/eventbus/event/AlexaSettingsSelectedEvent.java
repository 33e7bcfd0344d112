/*
 * Holds a speaker Device and a sign-in flag, both fixed at construction and read through the two
 * getters.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class AlexaSettingsSelectedEvent {
    private Device mSpeaker;
    private boolean signInRequest;

    /**
     * This form leaves signInRequest at its default of false, so isSignInRequested() returns
     * false.
     */
    public AlexaSettingsSelectedEvent(Device speaker) {
        mSpeaker = speaker;
    }


    public AlexaSettingsSelectedEvent(Device speaker, boolean signInRequested) {
        mSpeaker = speaker;
        signInRequest = signInRequested;
    }

    public Device getSpeaker() {
        return mSpeaker;
    }

    public boolean isSignInRequested() {
        return signInRequest;
    }
}
