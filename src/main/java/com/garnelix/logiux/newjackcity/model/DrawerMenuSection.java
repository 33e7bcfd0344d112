/*
 * Holds a drawer menu section heading and rejects a null title at construction with
 * NullPointerException.
 */
package com.garnelix.logiux.newjackcity.model;

import com.google.common.base.Preconditions;

public class DrawerMenuSection {
    public String title;

    public DrawerMenuSection(String title) {
        Preconditions.checkNotNull(title);
        this.title = title;
    }

}
