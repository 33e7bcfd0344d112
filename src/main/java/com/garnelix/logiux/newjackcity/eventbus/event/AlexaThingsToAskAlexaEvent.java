package com.garnelix.logiux.newjackcity.eventbus.event;

public class AlexaThingsToAskAlexaEvent {

    // This event is fired when the user taps on the "See things to ask Alexa" button in Q, Qs or Qs Jr.

    public static boolean showButton;

    /**
     * showButton is static, so every instance reports the latest constructed value.
     */
    public AlexaThingsToAskAlexaEvent(boolean hasButton) {
        showButton = hasButton;
    }
}
