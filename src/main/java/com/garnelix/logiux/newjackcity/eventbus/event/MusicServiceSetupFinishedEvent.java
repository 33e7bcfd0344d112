package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; subscribers match on this class and nothing else.
 */
public class MusicServiceSetupFinishedEvent {
    // This event is fired when the music service setup has been completed
    // and the next action should take place.
    // This is only used in the Main App project.
}
