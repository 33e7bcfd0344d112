package com.garnelix.ue.centurion.eventbus.event;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.IntegerResponseParcel;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * File read progress event.
 * <p>
 * Notification sent when there is a progress on a file read.
 */
public class FileReadProgressEvent extends DeviceNotification {

    public final int bytesRead;

    /**
     * Generic Constructor
     *
     * @param device Device
     * @param bytesRead number of bytes read
     */
    public FileReadProgressEvent(Device device, int bytesRead) {
        super(device);
        this.bytesRead = bytesRead;
    }

    /**
     * Constructor
     *
     * @param bytesRead number of bytes read
     */
    public FileReadProgressEvent(int bytesRead) {
        this(null, bytesRead);
    }

    /**
     * Create the FileReadProgressEvent object from the field data
     *
     * @param paydata field data
     * @return FileReadProgressEvent object
     */
    public static FileReadProgressEvent buildFromPaydata(byte[] paydata) {
        // Fails fast with NullPointerException on a null payload, before the parser runs.
        Preconditions.checkNotNull(paydata);
        Integer size = IntegerResponseParcel.parcePayload(paydata);
        // The Integer from the parser is unboxed for the int constructor, so a null result would
        // throw NullPointerException. The event has no device.
        return new FileReadProgressEvent(size);
    }
}
