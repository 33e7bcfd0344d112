package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Empty payload; subscribers tell this event apart purely by its class.
 */
public class AddNewSpeakerEvent {
    // This event is fired when the setup flow has been completed. (Used in the
    // OnboardingActivity to launch Main).
}
