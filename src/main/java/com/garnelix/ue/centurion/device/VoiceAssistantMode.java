/*
 * Names the voice assistant mode codes 0 to 3. getName returns the constant's name from sNameMap,
 * or "UNKNOWN" for any other code.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VoiceAssistantMode {

    public static final int DISABLE = 0x00;
    public static final int AMAZON_VOICE_SERVICE = 0x01;
    public static final int GOOGLE_NOW = 0x02;
    public static final int SIRI = 0x03;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(DISABLE, "DISABLE");
        sNameMap.put(AMAZON_VOICE_SERVICE, "AMAZON_VOICE_SERVICE");
        sNameMap.put(GOOGLE_NOW, "GOOGLE_NOW");
        sNameMap.put(SIRI, "SIRI");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * Unmapped codes, e.g. 4, get the "UNKNOWN" default instead of null.
     */
    public static String getName(@VoiceAssistantMode.Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }
}
