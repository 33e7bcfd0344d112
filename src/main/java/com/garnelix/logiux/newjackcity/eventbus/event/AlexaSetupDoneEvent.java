package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; subscribers match on this type and carry no data.
 */
public class AlexaSetupDoneEvent {
    // This event is fired when the Alexa setup is done and the next action should
    // take place.
    // This is only used in the setup/QsJrN project.
}
