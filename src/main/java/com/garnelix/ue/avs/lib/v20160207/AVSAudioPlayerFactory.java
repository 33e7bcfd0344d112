/*
 * Builds audio controllers: each getAudioPlayer call returns a new AVSAudioController wired to the
 * given controller and output-device info provider.
 */
package com.garnelix.ue.avs.lib.v20160207;

import com.garnelix.ue.avs.audio.AVSAudioController;
import com.garnelix.ue.avs.audio.IAVSAudioController;
import com.garnelix.ue.avs.interfaces.IOutputDeviceInfoProvider;

public class AVSAudioPlayerFactory {

    public IAVSAudioController getAudioPlayer(AVSController avsController, IOutputDeviceInfoProvider outputDeviceInfoProvider) {
        return new AVSAudioController(avsController, outputDeviceInfoProvider);
    }
}
