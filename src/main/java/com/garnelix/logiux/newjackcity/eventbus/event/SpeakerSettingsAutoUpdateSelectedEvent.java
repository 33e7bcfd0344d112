/*
 * Carries an address string in a public, mutable field set at construction.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class SpeakerSettingsAutoUpdateSelectedEvent {
    public String address;

    public SpeakerSettingsAutoUpdateSelectedEvent(String address) {
        this.address = address;
    }
}
