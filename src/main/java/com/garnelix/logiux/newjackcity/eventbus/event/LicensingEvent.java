package com.garnelix.logiux.newjackcity.eventbus.event;

public class LicensingEvent {
    // This event is fired when the user selects Legal Notices option in
    // Setting -> Licensing screen.
    // This is only used in the Main App project.

    public static String url;

    /**
     * url is static, so every instance returns the latest constructed value.
     */
    public LicensingEvent(String mUrl){
        url = mUrl;
    }
}
