package com.garnelix.ue.centurion.eventbus.event;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.IntegerResponseParcel;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * File write progress event.
 * <p>
 * Notification sent when there is a progress on a file write.
 */
public class FileWriteProgressEvent extends DeviceNotification {

    public final int bytesWritten;

    /**
     * Generic Constructor
     *
     * @param device Device
     * @param bytesWritten number of bytes written
     */
    public FileWriteProgressEvent(Device device, int bytesWritten) {
        super(device);
        this.bytesWritten = bytesWritten;
    }

    /**
     * Constructor
     *
     * @param bytesWritten number of bytes written
     */
    public FileWriteProgressEvent(int bytesWritten) {
        this(null, bytesWritten);
    }

    /**
     * Create the FileWriteProgressEvent object from the field data
     *
     * @param paydata field data
     * @return FileWriteProgressEvent object
     */
    public static FileWriteProgressEvent buildFromPaydata(byte[] paydata) {
        // A null payload throws NullPointerException here rather than somewhere inside the parser.
        Preconditions.checkNotNull(paydata);
        Integer size = IntegerResponseParcel.parcePayload(paydata);
        // The parsed Integer is unboxed when passed to the int constructor, so a null result
        // throws NullPointerException. No device is attached.
        return new FileWriteProgressEvent(size);
    }
}
