package com.garnelix.logiux.newjackcity.eventbus.event;

public class FadeInBackgroundEvent {

    public static int backgroundResrouceId;

    /**
     * Static id: reading any instance yields the most recently constructed value.
     */
    public FadeInBackgroundEvent(int imgResId){
        backgroundResrouceId = imgResId;
    }
}
