/*
 * Lists the auto power-off intervals, pairing each minute count with the string resource for its
 * label. A value can be looked up from a minute count or a list position, and mapped back to its
 * position. Unknown input in either lookup falls back to NEVER.
 */
package com.garnelix.logiux.newjackcity.model;

import com.garnelix.logiux.newjackcity.R;

public enum AutoSleepValue {
    MIN_15(15, R.string.speaker_settings_auto_power_off_interval_15_min),
    MIN_30(30, R.string.speaker_settings_auto_power_off_interval_30_min),
    HR_1(60, R.string.speaker_settings_auto_power_off_interval_1_hr),
    HRS_3(180, R.string.speaker_settings_auto_power_off_interval_3_hrs),
    NEVER(0, R.string.speaker_settings_auto_power_off_interval_never);

    public final int valueInMinutes;
    public final int titleResId;

    AutoSleepValue(int valueInMinutes, int titleResId) {
        this.valueInMinutes = valueInMinutes;
        this.titleResId = titleResId;
    }

    /**
     * Scans the constants in order, so 60 yields HR_1, while 45 matches nothing and yields NEVER,
     * as 0 does.
     */
    public static AutoSleepValue fromSleepTimerValue(int value) {
        for (AutoSleepValue autoSleepValue : AutoSleepValue.values()) {
            if (value == autoSleepValue.valueInMinutes) {
                return autoSleepValue;
            }
        }
        return NEVER;
    }

    public static AutoSleepValue byIndex(int index) {
        int autoSleepValuesLength = values().length;
        if (index < 0 || index >= autoSleepValuesLength) {
            return NEVER;
        }
        return values()[index];
    }

    /**
     * Returns the declaration position, so byIndex(indexOfValue(v)) returns v; a null argument
     * throws NullPointerException.
     */
    public static int indexOfValue(AutoSleepValue autoSleepValue) {
        return autoSleepValue.ordinal();
    }
}
