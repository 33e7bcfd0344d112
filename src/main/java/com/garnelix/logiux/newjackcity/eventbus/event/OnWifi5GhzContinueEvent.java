package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event with no fields; subscribers react to its type only.
 */
public class OnWifi5GhzContinueEvent {
    // TODO: temporary solution for onboarding
}
