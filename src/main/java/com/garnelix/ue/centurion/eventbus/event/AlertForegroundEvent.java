package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

public class AlertForegroundEvent extends DeviceNotification {

    public String mAlertID;

    /**
     * Constructor
     * @param device {@link Device}
     * @param alertID Alert ID
     */
    public AlertForegroundEvent(Device device, String alertID) {
        super(device);
        this.mAlertID = alertID;
    }

    /**
     * Constructor
     * @param alertID Alert ID
     */
    public AlertForegroundEvent(String alertID) {
        this(null, alertID);
    }
    /**
     * Create the AlertForegroundEvent object from the field data
     *
     * @param paydata field data
     * @return AlertForegroundEvent object
     */
    public static AlertForegroundEvent buildFromPaydata(byte[] paydata) {
        DataUnpacker dataUnpacker = new DataUnpacker(paydata);
        // Only one string is unpacked from the payload. Bytes after it are not read.
        String alertID = dataUnpacker.getString();
        // The event is created without a device, so the device field is left null.
        return new AlertForegroundEvent(alertID);
    }
}
