package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Holds nothing; handlers depend only on receiving this exact type.
 */
public class AlexaIntroSkipEvent {
    // This event is fired when the Alexa intro screen has been shown and
    // the user dismisses the Alexa setup and proceeds to Spotify or Pandora
    // setup.
    // This is only used in the setup/QsJrN project.
}
