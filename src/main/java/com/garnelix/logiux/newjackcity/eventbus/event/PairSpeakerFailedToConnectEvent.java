package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Empty event; receivers match on the class and read no fields.
 */
public class PairSpeakerFailedToConnectEvent {

    /**
     * This Event is used to inform the SetupWifiController about the pairing failure but device was
     * auth and wifi connection flow is pending.
     */
}
