package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; subscribers match on this class with no payload.
 */
public class FirmwareSettingSelectedEvent {
  // This event is fired when the user taps the Firmware Info setting in
  // the DeviceSettings screen.
  // This is only used in the Main App project where the remote access
  // needs to be granted to the Centurion Android API for firmware updates
}
