package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event without data; subscribers match on the type alone.
 */
public class FoundMultipleSpeakerEvent {
    // TODO: Temporary solution for multiple speaker setup.
}
