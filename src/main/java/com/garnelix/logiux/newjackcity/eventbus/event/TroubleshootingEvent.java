package com.garnelix.logiux.newjackcity.eventbus.event;

public class TroubleshootingEvent {

    /**
     * The model ID belongs to this event instance.
     */
    public int deviceModelID;

    public TroubleshootingEvent(int modelID){
        deviceModelID = modelID;
    }
}
