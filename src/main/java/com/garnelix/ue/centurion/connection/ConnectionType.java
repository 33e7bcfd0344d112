/*
 * Transport kinds; ConnectionFactory returns null for UNKNOWN.
 */
package com.garnelix.ue.centurion.connection;

public enum ConnectionType {
    SPP,
    WIFI,
    BLE,
    UNKNOWN
}
