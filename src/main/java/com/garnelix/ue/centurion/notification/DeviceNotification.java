/*
 * Notification carrying its source Device; EmitNotificator sets the field before posting.
 */
package com.garnelix.ue.centurion.notification;

import com.garnelix.ue.centurion.device.Device;

public class DeviceNotification implements INotification {

    public Device device;

    public DeviceNotification(Device device) {
        this.device = device;
    }
}
