package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data; subscribers match on the class and nothing else.
 */
public class DismissInstructionEvent {
    // TODO: Temporary solution for Onboarding
}
