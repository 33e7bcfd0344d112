package com.garnelix.logiux.newjackcity.eventbus.event;

public class ShowToolbarEvent {
    // This event will be fired when the Toolbar should be shown or hidden
    // This is only used in the Main App project.

    private boolean mShow;

    public ShowToolbarEvent(boolean show) {
        mShow = show;
    }

    public boolean isShow() {
        return mShow;
    }

    /**
     * Mutates the posted instance, so subscribers delivered later see the change.
     */
    public void setShow(boolean show) {
        mShow = show;
    }
}
