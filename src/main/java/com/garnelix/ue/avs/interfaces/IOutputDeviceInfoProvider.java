package com.garnelix.ue.avs.interfaces;

/**
 * Provides information about the output device: its volume, model and connection state.
 *
 */
public interface IOutputDeviceInfoProvider
{
    /**
     * @return Maximum output volume of the device expressed in value
     */
    int getMaxVolume();

    /**
     * @return Current output volume of the device
     */
    int getVolume();

    /**
     * Returns the model of the current device.
     *
     * @return Model of the current device.
     */
    int getDeviceModel();

    /**
     * Whether or not the device is still connected and accepting output audio.
     *
     * @return True if connected, false otherwise.
     */
    boolean isConnected();
}
