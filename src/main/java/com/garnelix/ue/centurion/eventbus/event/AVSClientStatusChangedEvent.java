package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * The AVS client status event.
 */
public class AVSClientStatusChangedEvent extends DeviceNotification{

    /**
     * The client status for AVS
     */
    public Integer clientStatus;

    /**
     * The AVS client status event.
     *
     * @param device       The device triggering the Notification.
     * @param clientStatus The AVS client status.
     */
    public AVSClientStatusChangedEvent(Device device, int clientStatus) {
        super(device);
        this.clientStatus = clientStatus;
    }

    /**
     * The AVS client status event.
     *
     * @param clientStatus The AVS client status.
     */
    public AVSClientStatusChangedEvent(int clientStatus) {
        this(null, clientStatus);
    }

    /**
     * Convenience method for constructing the {@link AVSClientStatusChangedEvent} object from the
     * passed payload.
     *
     * @param paydata The payload containing the AVS client status.
     *
     * @return the new AVSClientStatusChangedEvent object
     */
    public static AVSClientStatusChangedEvent buildFromPaydata(byte[] paydata) {
        // Only byte 0 is read. It is sign-extended, so 0x80 gives -128, and an empty payload
        // throws ArrayIndexOutOfBoundsException.
        int clientStatus = paydata[0];
        // Built without a device, so the device field stays null.
        return new AVSClientStatusChangedEvent(clientStatus);
    }
}
