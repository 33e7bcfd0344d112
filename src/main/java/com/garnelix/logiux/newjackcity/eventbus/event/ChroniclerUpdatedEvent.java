/*
 * Carries one address string in a public, mutable field, with no validation.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class ChroniclerUpdatedEvent {

    public String address;

    public ChroniclerUpdatedEvent(String address) {
        this.address = address;
    }

}
