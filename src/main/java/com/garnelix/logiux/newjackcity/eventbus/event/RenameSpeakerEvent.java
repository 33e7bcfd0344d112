package com.garnelix.logiux.newjackcity.eventbus.event;

public class RenameSpeakerEvent {

    // This event is fired after the speaker was selected from the drawer item.
    // It will be listened to by the SpeakerNamingFragment.

    public static String address;

    /**
     * address is static, so the latest constructed event overwrites every instance.
     */
    public RenameSpeakerEvent(String addr) {
        address = addr;
    }

}
