/*
 * Empty event type with no fields, so a subscriber can recognize it only by its class.
 */
package com.garnelix.logiux.newjackcity.eventbus;

public class BluetoothTroubleshootingEvent {
}
