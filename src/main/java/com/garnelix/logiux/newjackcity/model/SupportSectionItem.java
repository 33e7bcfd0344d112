package com.garnelix.logiux.newjackcity.model;

/**
 * One row of the support screen: its text and an id (the string resource id of the option).
 */
public class SupportSectionItem {

    private final String title;
    private final int id;

    public SupportSectionItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
