package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

public class FarFieldStatusChangedEvent extends DeviceNotification {

    public int state;

    /**
     * Generic Constructor
     *
     * @param device  {@link Device}
     * @param state   far field state
     */
    public FarFieldStatusChangedEvent(Device device, int state) {
        super(device);
        this.state = state;
    }

    /**
     * Constructor
     *
     * @param state   far field state
     */
    public FarFieldStatusChangedEvent(int state) {
        this(null, state);
    }

    /**
     * Create the FarFieldStatusChangedEvent object from the field data
     *
     * @param paydata field data
     * @return FarFieldStatusChangedEvent
     */
    public static FarFieldStatusChangedEvent buildFromPaydata(byte[] paydata) {
        DataUnpacker dataUnpacker = new DataUnpacker(paydata);
        // Only one byte is read from the payload. Any further bytes are not read.
        int state = dataUnpacker.getByte();
        // The event is created without a device, so its device field stays null.
        return new FarFieldStatusChangedEvent(state);
    }
}
