/*
 * Holds one Device in a final public field, assigned once with no null check.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class SpeakerConnectedToWifiEvent {

  public final Device device;

  public SpeakerConnectedToWifiEvent(Device device) {
    this.device = device;
  }

}
