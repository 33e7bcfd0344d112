package com.garnelix.ue.centurion.eventbus.event;

/**
 * Event that is sent when the A2DP profile on the speaker is disconnected.
 */
public class A2dpProfileDisconnectedEvent {
    /**
     * Bluetooth MAC address of the speaker whose A2DP profile dropped.
     */
    public String address;

    /**
     * @param address Bluetooth mac address of the device
     */
    public A2dpProfileDisconnectedEvent(String address) {
        this.address = address;
    }
}
