package com.garnelix.logiux.newjackcity.eventbus.event;

public class LicensingEvent {
    // This event is fired when the user selects Legal Notices option in
    // Setting -> Licensing screen.
    // This is only used in the Main App project.

    public String url;

    /**
     * url belongs to this event instance.
     */
    public LicensingEvent(String mUrl){
        url = mUrl;
    }
}
