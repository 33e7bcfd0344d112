/*
 * Has one final public address string, assigned in the constructor and never changed.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class GroupingSelectedEvent {

  public final String address;

  public GroupingSelectedEvent(String address) {
    this.address = address;
  }
}
