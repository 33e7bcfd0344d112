package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker event with no fields; subscribers match on the type alone.
 */
public class PrivacySettingsEvent {

  // This event is fired when the user selects the Privacy Option in
  // the Settings > Speaker Settings screen.
  // This is only used in the Main App project.
}
