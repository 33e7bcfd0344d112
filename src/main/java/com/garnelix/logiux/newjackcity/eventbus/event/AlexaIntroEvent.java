package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker, so a fresh instance for each post is enough.
 */
public class AlexaIntroEvent {
    // This event is fired when the Alexa intro screen has been shown and
    // the next action should take place.
    // This is only used in the setup/QsJrN project.
}
