package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data, so any cleanup of the flow happens in the subscriber.
 */
public class QuitSetupEvent {
    // This event is fired when the user taps on the "Quit Setup" Option
    // in the dropdown list of the top right corner of the Email Verification
    // screen. The Activity hosting the Email Verification Fragment will be finished
    // and the user will have to perform the whole device pairing and onboarding
    // process again.
}
