package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.InvertedBooleanResponseParcel;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * This event represents a power status change on the device.
 *
 * @see Device
 */
public class PowerStatusChangedEvent extends DeviceNotification {
    public boolean isON;

    /**
     * Generic Constructor
     *
     * @param device Device
     * @param isON   on
     */
    public PowerStatusChangedEvent(Device device, boolean isON) {
        super(device);
        this.isON = isON;
    }

    /**
     * Constructor
     *
     * @param isON on
     */
    public PowerStatusChangedEvent(Boolean isON) {
        // The Boolean is unboxed when passed on, so a null argument throws NullPointerException.
        this(null, isON);
    }

    /**
     * Create the PowerStatusChangedEvent object from the field data
     *
     * @param paydata field data
     * @return PowerStatusChangedEvent object
     */
    public static PowerStatusChangedEvent buildFromPaydata(byte[] paydata) {
        // The parsed Boolean goes to the one-argument constructor, so the event carries no device.
        return new PowerStatusChangedEvent(InvertedBooleanResponseParcel.parcePayload(paydata));
    }
}
