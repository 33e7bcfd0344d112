/*
 * Carries no data; the type itself is the whole message.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class SpeakerRemovedEvent {
    public SpeakerRemovedEvent() {}
}
