package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * No fields; receiving this type is the whole signal to subscribers.
 */
public class AlexaSetupFinishedEvent {
    // This event is fired only in the QsJrN flow to hide to completion dialog after
    // sign in was sucessful.
}
