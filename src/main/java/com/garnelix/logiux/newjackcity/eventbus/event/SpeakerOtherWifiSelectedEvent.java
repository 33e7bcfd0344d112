/*
 * Holds one final public Device, stored as given without a null check.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class SpeakerOtherWifiSelectedEvent {

  public final Device device;

  public SpeakerOtherWifiSelectedEvent(Device device) {
    this.device = device;
  }

}
