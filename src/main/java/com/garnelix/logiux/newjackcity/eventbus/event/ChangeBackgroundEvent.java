package com.garnelix.logiux.newjackcity.eventbus.event;

public class ChangeBackgroundEvent {

    public int backgroundRescourceId;

    /**
     * The id belongs to this event instance.
     */
    public ChangeBackgroundEvent(int imgResId){
        backgroundRescourceId = imgResId;
    }
}
