/*
 * Holds an address string in a final public field, set once at construction.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class GroupingFirmwareUpdateEvent {

  public final String address;

  public GroupingFirmwareUpdateEvent(String address) {
    this.address = address;
  }
}
