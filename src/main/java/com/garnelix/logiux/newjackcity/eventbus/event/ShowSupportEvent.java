package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * No payload; the class alone is what subscribers receive.
 */
public class ShowSupportEvent {
  // This event is fired when the user selects the General Support option in
  // the Settings > Licensing screen.
  // This is only used in the Main App project.
}
