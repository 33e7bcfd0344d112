package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.OTAInfo;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * OTA onUpdate event.
 * <p>
 * Notification sent every time there is a change in the OTA status.
 */
public class OTAStatusEvent extends DeviceNotification {

    /**
     * The ota information that wraps different states of OTA
     */
    public OTAInfo mOTAInfo;

    /**
     * Generic Constructor
     *
     * @param device {@link Device} representing the notification
     * @param ota {@link OTAInfo} the OTA information
     */
    public OTAStatusEvent(Device device, OTAInfo ota) {
        super(device);
        this.mOTAInfo = ota;
    }

    /**
     * Constructor
     *
     * @param ota {@link OTAInfo} the OTA information
     */
    public OTAStatusEvent(OTAInfo ota) {
        this(null, ota);
    }

    /**
     * Create the OTAStatusEvent object from the field data
     *
     * @param paydata field data
     *
     * @return OTAStatusEvent
     */
    public static OTAStatusEvent buildFromPaydata(byte[] paydata) {
        // All parsing is left to OTAInfo. This method adds no length or null checks of its own.
        OTAInfo ota = OTAInfo.buildFromPaydata(paydata);
        // The event is created without a device, so the device field stays null.
        return new OTAStatusEvent(ota);
    }
}
