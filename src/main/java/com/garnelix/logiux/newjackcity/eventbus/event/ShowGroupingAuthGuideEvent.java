package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; subscribers tell it apart from the other guides by class.
 */
public class ShowGroupingAuthGuideEvent {
 // This event must be fired after the user executed an update via
 // hard key combination for a secondary speaker.
}
