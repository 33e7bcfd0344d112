package com.garnelix.logiux.newjackcity.eventbus.event;

public class DevOptionsEvent {

    public boolean show;

    /**
     * show belongs to this event instance.
     */
    public DevOptionsEvent(boolean showOptions) {
        show = showOptions;
    }
}
