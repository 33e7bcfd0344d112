package com.garnelix.ue.centurion;

import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.Device;

import rx.Observable;

/**
 * Interface for device factory. Responsible for building concrete device implementation
 */
public interface IDeviceFactory {
    /**
     * Building device instance.
     * @param connection - connection parameters
     * @return instance of device.
     */
    Observable<Device> buildDevice(IConnection connection);
}
