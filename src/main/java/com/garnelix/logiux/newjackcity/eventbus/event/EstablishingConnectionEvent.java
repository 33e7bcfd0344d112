package com.garnelix.logiux.newjackcity.eventbus.event;

public class EstablishingConnectionEvent {

    public boolean state;

    /**
     * state belongs to this event instance.
     */
    public EstablishingConnectionEvent(boolean value){
        state = value;
    }

}
