package com.garnelix.ue.avs.http;

import android.content.Context;

import com.garnelix.ue.avs.config.DeviceConfig;
import com.garnelix.ue.avs.lib.v20160207.DirectiveEnqueuer;

/**
 * Every call builds a separate AVSClient, each with its own connection manager, parser and worker
 * thread.
 */
public class AVSClientFactory {

    private DeviceConfig config;

    /**
     * Creates an AVSClient Factory to create AVS Clients
     *
     * @param config device config
     */
    public AVSClientFactory(DeviceConfig config) {
        this.config = config;
    }

    public AVSClient getAVSClient(final DirectiveEnqueuer enqueuer,Context context) throws Exception {
        return new AVSClient(config.getAvsHost(), enqueuer,context);
    }


}
