package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data, so any permission check happens inside the subscriber.
 */
public class AmazonLoginSuccessEvent {
    // This event is fired when Amazon login was successfull and we have to check if the
    // alexa permissions have already been granted or not.
    // If not the permissions flow must be completed by granting permissions
}
