package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

public class AlertStartedEvent extends DeviceNotification {

    public String mAlertID;

    /**
     * Constructor
     * @param device {@link Device}
     * @param alertID Alert ID
     */
    public AlertStartedEvent(Device device, String alertID) {
        super(device);
        this.mAlertID = alertID;
    }

    /**
     * Constructor
     * @param alertID Alert ID
     */
    public AlertStartedEvent(String alertID) {
        this(null, alertID);
    }
    /**
     * Create the AlertStartedEvent object from the field data
     *
     * @param paydata field data
     * @return AlertStartedEvent object
     */
    public static AlertStartedEvent buildFromPaydata(byte[] paydata) {
        DataUnpacker dataUnpacker = new DataUnpacker(paydata);
        // Only one string is unpacked from the payload. Bytes after it are not read.
        String alertID = dataUnpacker.getString();
        // The event is built without a device, so the device field stays null.
        return new AlertStartedEvent(alertID);
    }
}
