package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * No payload, so subscribers cannot tell which speaker the permissions concern.
 */
public class AlexaSettingsPermissionsGrantedEvent {
    // This event will be fired when the user has granted Alexa permissions to this App.
}
