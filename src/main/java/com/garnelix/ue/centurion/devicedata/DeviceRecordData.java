/*
 * Groups a device's hardware details with its name and serial number in final fields that are set
 * once in the constructor.
 */
package com.garnelix.ue.centurion.devicedata;

public class DeviceRecordData {
    public final HardwareInfo hardwareInfo;
    public final String name;
    public final String serialNumber;

    public DeviceRecordData(HardwareInfo hardwareInfo,String name, String serialNumber){
        this.hardwareInfo = hardwareInfo;
        this.name = name;
        this.serialNumber = serialNumber;
    }
}
