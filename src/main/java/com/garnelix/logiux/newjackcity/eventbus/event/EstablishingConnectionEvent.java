package com.garnelix.logiux.newjackcity.eventbus.event;

public class EstablishingConnectionEvent {

    public static boolean state;

    /**
     * state is static, so the most recent construction overwrites all instances.
     */
    public EstablishingConnectionEvent(boolean value){
        state = value;
    }

}
