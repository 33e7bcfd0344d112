package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; the class alone is what subscribers receive here.
 */
public class ContactUsEvent {
    // This event is fired when the user hits the "Contact Us"/"Contact Support"
    // button in the SpeakerSetupHelp activity screen.
}
