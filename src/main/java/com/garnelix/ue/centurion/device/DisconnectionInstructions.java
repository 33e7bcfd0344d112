/*
 * Wraps a single public, mutable boolean, doNotStartBleScan, set through the constructor.
 */
package com.garnelix.ue.centurion.device;

public class DisconnectionInstructions {

    public DisconnectionInstructions(boolean doNotStartBleScan) {
        this.doNotStartBleScan = doNotStartBleScan;
    }

    public boolean doNotStartBleScan;
}
