/*
 * Pairs a Device with a WiFi in final public fields, stored exactly as passed; neither is
 * null-checked, so subscribers may receive nulls.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.ue.centurion.device.Device;

public class SpeakerConnectedWifiSelectedEvent {

  public final Device device;
  public final WiFi wifi;

  public SpeakerConnectedWifiSelectedEvent(Device device, WiFi wiFi) {
    this.device = device;
    this.wifi = wiFi;
  }

}
