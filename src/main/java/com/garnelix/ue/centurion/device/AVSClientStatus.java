/*
 * Integer codes 0 to 8 for the voice client's status. They are checked at compile time through a
 * source-retained IntDef and mapped to printable names for logging.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AVSClientStatus {
    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTED = 1;
    public static final int RECORDING = 2;
    public static final int PLAYING = 3;
    public static final int STOPPED = 4;
    public static final int PAUSED = 5;
    public static final int BUFFER_UNDERRUN = 6;
    public static final int FINISHED = 7;
    public static final int SIGNED_OUT = 8;

    @IntDef({
            NOT_CONNECTED,
            CONNECTED,
            RECORDING,
            PLAYING,
            STOPPED,
            PAUSED,
            BUFFER_UNDERRUN,
            FINISHED,
            SIGNED_OUT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    /**
     * Each of the nine codes has an entry whose name matches its constant name.
     */
    public static final SparseArray<String> sNameMap = new SparseArray<>();

    static {
        sNameMap.put(NOT_CONNECTED, "NOT_CONNECTED");
        sNameMap.put(CONNECTED, "CONNECTED");
        sNameMap.put(RECORDING, "RECORDING");
        sNameMap.put(PLAYING, "PLAYING");
        sNameMap.put(STOPPED, "STOPPED");
        sNameMap.put(PAUSED, "PAUSED");
        sNameMap.put(BUFFER_UNDERRUN, "BUFFER_UNDERRUN");
        sNameMap.put(FINISHED, "FINISHED");
        sNameMap.put(SIGNED_OUT, "SIGNED_OUT");
    }

    public static String getName(@Code int code) {
        // Any int outside 0..8 gets "UNKNOWN", because the annotation is not enforced at runtime.
        return sNameMap.get(code, "UNKNOWN");
    }
}
