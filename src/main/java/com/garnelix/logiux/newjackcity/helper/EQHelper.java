package com.garnelix.logiux.newjackcity.helper;

import android.content.Context;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.EqualizerProfile;

/**
 * Maps the speaker's equalizer modes (EqualizerProfile.EQ_MODE_*) to the preset names shown in the
 * app (R.string.eq_*) and back.
 */
public class EQHelper {

    private static final int[] MODES = {
            EqualizerProfile.EQ_MODE_VOICES,
            EqualizerProfile.EQ_MODE_CRAMPED_SPACES,
            EqualizerProfile.EQ_MODE_BASS_JUMP,
            EqualizerProfile.EQ_MODE_STANDARD,
            EqualizerProfile.EQ_MODE_CUSTOM
    };

    private static final int[] NAMES = {
            R.string.eq_voices,
            R.string.eq_cramped_spaces,
            R.string.eq_bass_jump,
            R.string.eq_the_standard,
            R.string.eq_custom
    };

    private EQHelper() {
    }

    /**
     * The mode of a preset name (case is ignored); any other name is the custom mode.
     */
    public static int getModeFromName(String name, Context context) {
        for (int i = 0; i < NAMES.length; i++) {
            if (context.getString(NAMES[i]).equalsIgnoreCase(name)) {
                return MODES[i];
            }
        }
        return EqualizerProfile.EQ_MODE_CUSTOM;
    }

    /**
     * The preset name of a mode; an unknown mode is shown as custom.
     */
    public static String getNameFromMode(int mode, Context context) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                return context.getString(NAMES[i]);
            }
        }
        return context.getString(R.string.eq_custom);
    }
}
