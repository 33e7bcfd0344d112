package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * No fields, so subscribers cannot read the new locale from this event.
 */
public class AlexaLocaleChangedEvent {

    // Fired when the user successfully sets a new alexa locale.
    // This event is only used by the Alexa settings project - Settings/AlexaSettings
    // This is used to save the speaker with the new locale information after it has
    // been set by the user on the Alexa settings activity.
}
