/*
 * Carries one address string, stored in the public field named Address.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class WifiSelectionRequestedEvent {
    public String Address;

    public WifiSelectionRequestedEvent(String address) {
        Address = address;
    }
}
