package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;

/**
 * Event that is sent when a disconnect happens.
 *
 */
public class DeviceDisconnectedEvent {
    /**
     * The address of the device.
     */
    public final String address;
    /**
     * The type of Communication through which we received the disconnection event.
     */
    public final ConnectionType connectionType;
    /**
     * The disconnection instructions.
     */
    public final DisconnectionInstructions instructions;

    /**
     * All three values are stored as given, with no null checks. The references are final, so they
     * cannot change after the event is posted.
     */
    public DeviceDisconnectedEvent(String address, ConnectionType connectionType, DisconnectionInstructions instructions) {
        this.address = address;
        this.connectionType = connectionType;
        this.instructions = instructions;
    }
}
