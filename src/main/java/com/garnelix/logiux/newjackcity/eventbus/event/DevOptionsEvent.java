package com.garnelix.logiux.newjackcity.eventbus.event;

public class DevOptionsEvent {

    public static boolean show;

    /**
     * show is static, so the latest constructed event decides every instance.
     */
    public DevOptionsEvent(boolean showOptions) {
        show = showOptions;
    }
}
