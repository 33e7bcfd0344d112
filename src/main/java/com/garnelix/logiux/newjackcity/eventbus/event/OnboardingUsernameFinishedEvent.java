package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * No data; subscribers react only to the arrival of this type.
 */
public class OnboardingUsernameFinishedEvent {

    // This event is fired when the setup flow has been completed. (Used in the
    // OnboardingActivity to launch Main).
    // This is only used in the setup/QsJrN project.
}
