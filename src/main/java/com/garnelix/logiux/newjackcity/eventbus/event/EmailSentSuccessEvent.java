/*
 * Exposes no data to subscribers, so they can match it only by its class.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class EmailSentSuccessEvent {
    private String promoCode;
}
