/*
 * Carries one public boolean, canceled, set at construction but still reassignable.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class SpeakerEQCompletedEvent {

  public boolean canceled;

  public SpeakerEQCompletedEvent(boolean canceled) {
    this.canceled = canceled;
  }

}
