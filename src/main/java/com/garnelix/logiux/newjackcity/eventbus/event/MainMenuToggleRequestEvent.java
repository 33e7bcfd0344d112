package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Empty event; each post simply toggles, with no open or closed state given.
 */
public class MainMenuToggleRequestEvent {
    // This event is fired by swiping (or tapping the Title)
    // and opens and closes the side drawer.
    // This is only used in the Main App project.
}
