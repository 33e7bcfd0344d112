/*
 * Holds one drawer menu entry: a title that must not be null at construction, a colour value and a
 * connected flag.
 */
package com.garnelix.logiux.newjackcity.model;

import com.google.common.base.Preconditions;

public class DrawerMenuItem {
    public String title;
    public int color;
    public boolean connected;

    public DrawerMenuItem(final String title, final int color, boolean connected) {

        Preconditions.checkNotNull(title);
        this.title = title;

        this.color = color;
        this.connected = connected;
    }

}
