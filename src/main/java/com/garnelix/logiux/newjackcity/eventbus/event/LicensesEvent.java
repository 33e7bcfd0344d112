package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Marker with no payload; subscribers distinguish it from LicensingEvent by type.
 */
public class LicensesEvent {
  // This event is fired when the user selects Open Source Licenses option in
  // Setting -> Licensing screen.
  // This is only used in the Main App project.
}
