package com.garnelix.logiux.newjackcity.eventbus.event;

public class ShowHelpEvent {

    public int deviceModelID;

    public ShowHelpEvent(int modelID){
        // Model id is stored as given, with no range or validity check.
        this.deviceModelID = modelID;
    }
    // This event is fired when the user selects the Device help in
    // the Settings > Speaker Settings screen.
    // This is only used in the Main App project.
}
