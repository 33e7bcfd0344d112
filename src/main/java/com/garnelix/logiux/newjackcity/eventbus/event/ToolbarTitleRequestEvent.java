/*
 * Carries one title string in a public, mutable field.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class ToolbarTitleRequestEvent {

    public String title;

    public ToolbarTitleRequestEvent(String title) {
        this.title = title;
    }
}
