package com.garnelix.logiux.newjackcity.eventbus.event;

public class RenameSpeakerEvent {

    // This event is fired after the speaker was selected from the drawer item.
    // It will be listened to by the SpeakerNamingFragment.

    public String address;

    /**
     * address belongs to this event instance.
     */
    public RenameSpeakerEvent(String addr) {
        address = addr;
    }

}
