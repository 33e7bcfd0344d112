package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event with no fields; subscribers react purely to its type.
 */
public class SetupAnotherSpeakerEvent {

  // This event is fired when the user taps on the "Setup Another Speaker" button
  // in the Palette popup.
  // This is only used in the Main App project
}
