package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Empty event; subscribers identify it by its type and nothing more.
 */
public class AlexaReadyAndTryNowDoneEvent {

    /**
     * The user has finished trying out the Alexa integration and it needs
     * to dismiss the view and perform the next action or complete any
     * necessarily steps.
     *
     * This is only used by the setup/QsJrN project.
     */
}
