/*
 * Has one final public address string that is fixed when the event is built.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class GroupingReceiverFirmwareUpdateEvent {

  public final String address;

  public GroupingReceiverFirmwareUpdateEvent(String address) {
    this.address = address;
  }
}
