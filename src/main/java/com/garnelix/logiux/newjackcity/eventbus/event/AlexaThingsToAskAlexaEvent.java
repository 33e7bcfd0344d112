package com.garnelix.logiux.newjackcity.eventbus.event;

public class AlexaThingsToAskAlexaEvent {

    // This event is fired when the user taps on the "See things to ask Alexa" button in Q, Qs or Qs Jr.

    public boolean showButton;

    /**
     * showButton belongs to this event instance.
     */
    public AlexaThingsToAskAlexaEvent(boolean hasButton) {
        showButton = hasButton;
    }
}
