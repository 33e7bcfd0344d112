/*
 * Holds the target Device in a final public field with no null check.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.ue.centurion.device.Device;

public class SpeakerEQSelectedEvent {

  public final Device speaker;

  public SpeakerEQSelectedEvent(Device speaker) {
    this.speaker = speaker;
  }

}
