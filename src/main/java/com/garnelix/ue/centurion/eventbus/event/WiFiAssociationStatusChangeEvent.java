package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

public class WiFiAssociationStatusChangeEvent extends DeviceNotification {
    public int status;

    /**
     * Generic constructor.
     *
     * @param device              Device
     * @param wifiAssociatedState Wi-Fi associated state
     */
    public WiFiAssociationStatusChangeEvent(Device device, int wifiAssociatedState) {
        super(device);
        this.status = wifiAssociatedState;
    }

    /**
     * Constructor
     *
     * @param wifiAssociatedState Wi-Fi associated state
     */
    public WiFiAssociationStatusChangeEvent(int wifiAssociatedState) {
        this(null, wifiAssociatedState);
    }

    /**
     * Create the WiFiAssociationStatusChangeEvent object from the field data
     *
     * @param paydata field data
     * @return WiFiAssociationStatusChangeEvent object
     */
    public static WiFiAssociationStatusChangeEvent buildFromPaydata(byte[] paydata) {
        // Only byte 0 is read, sign-extended to int, so 0x80 gives -128. An empty payload throws
        // ArrayIndexOutOfBoundsException, and the event has no device.
        return new WiFiAssociationStatusChangeEvent(paydata[0]);
    }
}
