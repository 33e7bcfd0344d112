package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

public class AlertBackgroundEvent extends DeviceNotification {

    public String mAlertID;

    /**
     * Constructor
     * @param device {@link Device}
     * @param alertID Alert ID
     */
    public AlertBackgroundEvent(Device device, String alertID) {
        super(device);
        this.mAlertID = alertID;
    }

    /**
     * Constructor
     * @param alertID Alert ID
     */
    public AlertBackgroundEvent(String alertID) {
        this(null, alertID);
    }

    /**
     * Create the AlertBackgroundEvent object from the field data
     *
     * @param paydata field data
     * @return AlertBackgroundEvent object
     */
    public static AlertBackgroundEvent buildFromPaydata(byte[] paydata) {
        DataUnpacker dataUnpacker = new DataUnpacker(paydata);
        // The payload is read as one string through DataUnpacker. Any bytes after that string are
        // not read.
        String alertID = dataUnpacker.getString();
        // The event is created without a device, so the device field is left null.
        return new AlertBackgroundEvent(alertID);
    }
}
