package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * Represents a 'scan completed' Wifi Network event.
 * This notification is sent when a scan in attempt to find a Wifi network
 * is completed, and their results have been sent through discrete notifications.
 *
 * @see NetworkFoundEvent
 */
public class NetworkScanCompletedEvent extends DeviceNotification {

    public int networkFoundCount;

    /**
     * Generic Constructor
     *
     * @param device {@link Device} object
     * @param networkFoundCounts    network found counts
     */
    public NetworkScanCompletedEvent(Device device, int networkFoundCounts) {
        super(device);
        this.networkFoundCount = networkFoundCounts;
    }

    /**
     * Constructor
     *
     * @param networkFoundCounts    network found counts
     */
    public NetworkScanCompletedEvent(int networkFoundCounts) {
        this(null, networkFoundCounts);
    }
    /**
     * Create the NetworkScanCompletedEvent object from the field data
     *
     * @param paydata field data
     * @return NetworkScanCompletedEvent object
     */
    public static NetworkScanCompletedEvent buildFromPaydata(byte[] paydata) {
        // Only byte 0 is read, as an unsigned count from 0 to 255.
        // An empty payload throws ArrayIndexOutOfBoundsException.
        int count = paydata[0] & 0xFF;

        // Created without a device.
        return new NetworkScanCompletedEvent(count);

    }
}
