package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data; handlers react to the arrival of this type only.
 */
public class AlexaPermissionsInfoAgreedEvent {
    // This event is fired when the Alexa permissions intro screen has been accepted by
    // the user and the next action should take place.
    // This is only used in the setup/QsJrN project.
}
