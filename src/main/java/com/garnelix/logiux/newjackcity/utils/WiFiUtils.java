package com.garnelix.logiux.newjackcity.utils;

public class WiFiUtils {
    public static final int MIN_SIGNAL_STRENGTH_DBM = -128;
    public static final int MAX_SIGNAL_STRENGTH_DBM = 0;

    // RSSI is clamped to [-128, 0] dBm and mapped linearly: -128dBm -> 0.0, 0dBm -> 1.0
    public static float getSignalStrengthPercentageFromRSSI(final int rssi) {
        // Example: -64 dBm gives (-128 + 64) / -128 = 0.5. Positive values clamp to 1.0.
        return (MIN_SIGNAL_STRENGTH_DBM - Math.min(MAX_SIGNAL_STRENGTH_DBM,
                Math.max(MIN_SIGNAL_STRENGTH_DBM, rssi))) / (float) MIN_SIGNAL_STRENGTH_DBM;
    }
}
