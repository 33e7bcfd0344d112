package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker with no fields; only the class distinguishes it from similar events.
 */
public class AlexaPermissionsRequestEvent {
    // This event is fired when the Alexa permissions intro screen has been accepted by
    // the user and the next action should take place.
    // This is only used in the setup/QsJrN project.
}
