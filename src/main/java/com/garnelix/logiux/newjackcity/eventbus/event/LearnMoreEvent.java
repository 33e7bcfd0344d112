package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data; handlers react only to this event's type.
 */
public class LearnMoreEvent {
    // This event is fired when the user hits the "Learn More" button
    // for the Alexa integration.
    // This is only used in the setup/QsJrN project.
}
