package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker with no fields, so the failure reason is not carried.
 */
public class EmailSentFailureEvent {
    // This event is fired when email verification fails and the next
    // action should take place.
    // E.g. a retry popup should be displayed or the view should be
    // dismissed.
    // This is only used in the setup/QsJrN project.
}
