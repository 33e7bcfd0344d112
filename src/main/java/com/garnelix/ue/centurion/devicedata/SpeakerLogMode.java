/*
 * Holds a speaker log mode decoded from a device payload, along with fixed host names and enable
 * and disable codes; buildFromPaydata reads the mode through a DataUnpacker and wraps it.
 */
package com.garnelix.ue.centurion.devicedata;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

public class SpeakerLogMode {

    public static final String HOST_PROD = "telemetry-live.example";
    public static final String HOST_DEV = "telemetry-test.example";
    public static final int DISABLE =0;
    public static final int ENABLE = 1;

    private int logMode;


    public SpeakerLogMode(int logMode) {
        this.logMode = logMode;
    }

    /**
     * A null payload fails at checkNotNull before any read.
     */
    public static SpeakerLogMode buildFromPaydata(byte[] payload) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload));
        int logMode = dataUnpacker.getUnsignedByte();

        return new SpeakerLogMode(logMode);
    }

}
