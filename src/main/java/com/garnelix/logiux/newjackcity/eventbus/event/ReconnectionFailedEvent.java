package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; it carries neither the device nor the failure reason.
 */
public class ReconnectionFailedEvent {
    // This events fired when the ResumeSetup flow could not establish
    // a connection to the device in discovery
}
