/*
 * Pairs an int screenType with an address string, both public, mutable and stored unchecked.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class ConnectSPPEvent {

    public int screenType;
    public String address;

    public ConnectSPPEvent(int screenType, String address) {
        this.screenType = screenType;
        this.address = address;
    }
}
