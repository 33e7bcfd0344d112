package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.ByteResponseParcel;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * The receiver count event.
 */
public class ReceiverCountEvent extends DeviceNotification {
    public int receiverCount;

    /**
     * The receiver count event.
     *
     * @param device        The device triggering the notification.
     * @param receiverCount The receiver count.
     */
    public ReceiverCountEvent(Device device, int receiverCount) {
        super(device);
        this.receiverCount = receiverCount;
    }

    /**
     * The receiver count event.
     *
     * @param receiverCount The receiver count.
     */
    public ReceiverCountEvent(int receiverCount) {
        this(null, receiverCount);
    }

    /**
     * Convenience method for constructing the {@link ReceiverCountEvent} object with passed parameters.
     *
     * @param paydata The payload to parse
     * @return The new ReceiverCountEvent object
     */
    public static ReceiverCountEvent buildFromPaydata(byte[] paydata) {
        // The returned Integer is unboxed on the next line, so a null result throws
        // NullPointerException.
        Integer count = ByteResponseParcel.parcePayload(paydata);
        // Created without a device, so the device field stays null.
        return new ReceiverCountEvent(count);
    }
}
