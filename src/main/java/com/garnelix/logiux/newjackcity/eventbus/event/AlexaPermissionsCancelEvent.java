package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker event; subscribers match on the class and nothing else.
 */
public class AlexaPermissionsCancelEvent {
    // This event is fired when the user taps on Cancel at the Alexa
    // permissions request screens.
    // This is only used in the setup/QsJrN project.
}
