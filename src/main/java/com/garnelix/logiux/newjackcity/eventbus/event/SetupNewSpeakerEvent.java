/*
 * Holds a required Device in a final public field and rejects null when constructed.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.device.Device;

public class SetupNewSpeakerEvent {

  public final Device speaker;

  public SetupNewSpeakerEvent(Device speaker) {
    // Guava's checkNotNull throws NullPointerException here, so a null speaker never reaches a
    // subscriber.
    Preconditions.checkNotNull(speaker);
    this.speaker = speaker;
  }


}
