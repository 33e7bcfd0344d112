package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * Concrete implementation of a {@link DeviceNotification} that represents a battery levels change.
 */
public class BatteryStatusChangedEvent extends DeviceNotification {
    /**
     * Public and non-final, so every subscriber shares and can change the same object.
     */
    public BatteryStatus batteryStatus;

    /**
     * Default constructor.
     *
     * @param device      The device instance that generated the callback.
     * @param batteryInfo The battery levels info. @see BatteryStatus
     */
    public BatteryStatusChangedEvent(Device device, BatteryStatus batteryInfo) {
        super(device);
        this.batteryStatus = batteryInfo;
    }

    /**
     * Default constructor.
     *
     * @param batteryInfo The battery levels info. @see BatteryStatus
     */
    public BatteryStatusChangedEvent(BatteryStatus batteryInfo) {
        this(null, batteryInfo);
    }

    /**
     * Convenience method for constructing instances of {@link BatteryStatusChangedEvent} from the passed
     * paydata byte array.
     *
     * @param paydata The byte array that represents the payload that the method uses internally to
     *                create the {@link BatteryStatus} object.
     * @return the new BatteryStatusChangedEvent object
     */
    public static BatteryStatusChangedEvent buildFromPaydata(byte[] paydata) {
        // Parsing starts at offset 0 of the payload. BatteryStatus.buildFromPaydata decides how
        // many bytes it reads.
        BatteryStatus batteryInfo = BatteryStatus.buildFromPaydata(paydata, 0);
        // No device is attached here, so the device field stays null.
        return new BatteryStatusChangedEvent(batteryInfo);
    }
}
