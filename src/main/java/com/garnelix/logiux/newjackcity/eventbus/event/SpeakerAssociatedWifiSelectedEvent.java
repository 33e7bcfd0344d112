/*
 * Bundles a Device with a selected WiFi in two final public fields; neither is null-checked, so
 * either may be null if the poster passed null.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.ue.centurion.device.Device;

public class SpeakerAssociatedWifiSelectedEvent {

  public final Device device;
  public final WiFi wifi;

  public SpeakerAssociatedWifiSelectedEvent(Device device, WiFi wifi) {
    this.device = device;
    this.wifi = wifi;
  }

}
