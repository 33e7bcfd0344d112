package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event without fields; subscribers react to its type alone.
 */
public class SpeakerNamingFinishedEvent {

    // This event is fired when the speaker naming has been completed
    // and the next action should take place.
}
