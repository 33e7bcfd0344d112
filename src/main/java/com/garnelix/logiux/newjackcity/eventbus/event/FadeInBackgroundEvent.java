package com.garnelix.logiux.newjackcity.eventbus.event;

public class FadeInBackgroundEvent {

    public int backgroundResrouceId;

    /**
     * The id belongs to this event instance.
     */
    public FadeInBackgroundEvent(int imgResId){
        backgroundResrouceId = imgResId;
    }
}
