package com.garnelix.logiux.newjackcity.eventbus.event;

public class ChangeBackgroundEvent {

    public static int backgroundRescourceId;

    /**
     * Static field: every instance reports the id from the latest construction.
     */
    public ChangeBackgroundEvent(int imgResId){
        backgroundRescourceId = imgResId;
    }
}
