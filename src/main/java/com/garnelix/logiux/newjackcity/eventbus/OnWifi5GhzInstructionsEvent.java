package com.garnelix.logiux.newjackcity.eventbus;

/**
 * Marker event without fields; only its type reaches the subscribers.
 */
public class OnWifi5GhzInstructionsEvent {
    // TODO: temporary solution for onboarding
}
