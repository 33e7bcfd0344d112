package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data; only the type distinguishes it from the auth guide.
 */
public class ShowGroupingGuideEvent {
 // This event must be fired after the user executed an update via
 // hard key combination for the primary speaker.
}
