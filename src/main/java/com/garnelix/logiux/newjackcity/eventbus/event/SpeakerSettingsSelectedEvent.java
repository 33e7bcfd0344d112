/*
 * Carries one address string in a final field, fixed at construction.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class SpeakerSettingsSelectedEvent {
    public final String address;

    public SpeakerSettingsSelectedEvent(String address) {
        this.address = address;
    }
}
