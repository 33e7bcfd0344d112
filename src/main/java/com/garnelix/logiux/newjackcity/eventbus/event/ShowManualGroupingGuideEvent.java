package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event with no fields; subscribers match on its type alone.
 */
public class ShowManualGroupingGuideEvent {
 // This event must be fired after the user executed an update via
 // hard key combination for a Standalone speaker.
}
