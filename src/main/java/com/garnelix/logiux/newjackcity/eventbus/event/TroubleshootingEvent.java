package com.garnelix.logiux.newjackcity.eventbus.event;

public class TroubleshootingEvent {

    /**
     * This field is static, so each new instance overwrites the one shared model ID.
     */
    public static int deviceModelID;

    public TroubleshootingEvent(int modelID){
        deviceModelID = modelID;
    }
}
