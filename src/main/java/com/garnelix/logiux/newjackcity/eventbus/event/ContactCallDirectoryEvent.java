package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event with no fields; subscribers react only to its type.
 */
public class ContactCallDirectoryEvent {
    // This event is fired when the user hits the "Call" button from the
    // Support screen(s) in order to get to the Call Directory screen to
    // select which country to contact.
}
