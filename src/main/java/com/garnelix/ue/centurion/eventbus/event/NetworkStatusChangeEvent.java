package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * Represents a WiFi status event.
 * This event is sent when the connection status of the WiFi network changes.
 */
public class NetworkStatusChangeEvent extends DeviceNotification {

    public int status;
    public boolean isConnected;

    /**
     * Generic constructor.
     *
     * @param device Device
     * @param status the network status code
     * @param isConnected Connected or not.
     */
    public NetworkStatusChangeEvent(Device device, int status, boolean isConnected) {
        super(device);
        this.status = status;
        this.isConnected = isConnected;
    }

    /**
     * Constructor
     *
     * @param status the network status code
     * @param isConnected Connected or not.
     */
    public NetworkStatusChangeEvent(int status, boolean isConnected) {
        this(null, status, isConnected);
    }

    /**
     * Create the NetworkStatusChangeEvent object from the field data.
     * A zero in byte 1 means connected.
     *
     * @param paydata field data
     * @return NetworkStatusChangeEvent object
     */
    public static NetworkStatusChangeEvent buildFromPaydata(byte[] paydata) {
        // Needs at least two bytes. Byte 0 is the status code, sign-extended to int. Byte 1 equal
        // to 0 means connected, and any other value means disconnected. Example: {3, 0} gives
        // status 3, connected.
        return new NetworkStatusChangeEvent(paydata[0], paydata[1] == 0);
    }
}
