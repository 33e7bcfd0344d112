package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.ByteResponseParcel;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * Represents a volume event, when the device volume changes.
 */
public class VolumeLevelChangeEvent extends DeviceNotification {

    public int volumeLevel;

    /**
     * Generic Constructor
     *
     * @param device Device
     * @param volume the volume level
     */
    public VolumeLevelChangeEvent(Device device, int volume) {
        super(device);
        this.volumeLevel = volume;
    }

    /**
     * Constructor
     *
     * @param volume the volume level
     */
    public VolumeLevelChangeEvent(int volume) {
        this(null, volume);
    }

    /**
     * Construct the VolumeLevelChangeEvent object from the field data
     *
     * @param paydata field data
     *
     * @return VolumeLevelChangeEvent object
     */
    public static VolumeLevelChangeEvent buildFromPaydata(byte[] paydata) {
        // The Integer from the parser is unboxed here, so a null result throws
        // NullPointerException before the event exists.
        int volume = ByteResponseParcel.parcePayload(paydata);
        // Created without a device.
        return new VolumeLevelChangeEvent(volume);
    }
}
