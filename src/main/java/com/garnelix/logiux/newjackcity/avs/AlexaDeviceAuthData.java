/*
 * Pairs a device serial number with its hardware info as one value; both references are final and
 * set only in the constructor.
 */
package com.garnelix.logiux.newjackcity.avs;

import com.garnelix.ue.centurion.devicedata.HardwareInfo;

public class AlexaDeviceAuthData {
    public final String serialNumber;
    public final HardwareInfo hardwareInfo;

    public AlexaDeviceAuthData(String serialNumber, HardwareInfo hardwareInfo) {
        this.serialNumber = serialNumber;
        this.hardwareInfo = hardwareInfo;
    }
}
