/*
 * Field-less event that carries no data, so subscribers match it by its class.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class BluetoothPairingFinishedEvent {
}
