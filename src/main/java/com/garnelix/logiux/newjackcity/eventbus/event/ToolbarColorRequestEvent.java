/*
 * Carries two int colors, foreground then background in constructor order, in fields that stay
 * public and mutable.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class ToolbarColorRequestEvent {

    public int foregroundColor;
    public int backgroundColor;

    public ToolbarColorRequestEvent(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }
}
