/*
 * Keeps one shared, lazily built list of equalizer presets, backed by a JSON array stored through
 * Prefs. On first construction it parses the stored string; if that yields no profiles, it builds
 * the default presets from string resources and saves them, otherwise it copies the stored ones.
 * Prefs.init must have run before the first get, because loading and saving call Prefs.get().
 */
package com.garnelix.logiux.newjackcity.manager;

import android.content.Context;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.EqualizerProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class PresetProfiles {

    private static final String TAG = PresetProfiles.class.getName();

    /**
     * volatile is what makes the double-checked locking in get work, so other threads never see a
     * partly built instance.
     */
    private static volatile PresetProfiles mInstance;

    private ArrayList<EqualizerProfile> mPresetProfileList;

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static PresetProfiles get(Context context) {
        // Double-checked locking
        if (mInstance == null) {
            synchronized (PresetProfiles.class) {
                if (mInstance == null) {
                    mInstance = new PresetProfiles(context);
                }
            }
        }
        return mInstance;
    }

    private PresetProfiles(Context context) {
        mPresetProfileList = new ArrayList<>();
        List<EqualizerProfile> equalizerProfileList = loadPresets();
        // An absent, unparseable or empty stored array all give an empty list here, so any of them
        // leads to rebuilding and overwriting the defaults.
        if(equalizerProfileList.size() == 0) {
            mPresetProfileList = buildPresets(context);
            savePresets(mPresetProfileList);
        } else {
            for(EqualizerProfile equalizerProfile: equalizerProfileList) {
                // Copying is needed because loadPresets may return a fixed-size Arrays.asList
                // view.
                mPresetProfileList.add(equalizerProfile);
            }
        }

    }

    /**
     * Callers get the shared list itself, so changes they make are seen by every caller, but this
     * class writes it to preferences only when defaults are first built.
     */
    public ArrayList<EqualizerProfile> getPresetProfiles() {
        return mPresetProfileList;
    }

    private List<EqualizerProfile> loadPresets() {
        String storedPreset = null;
        List<EqualizerProfile> equalizerProfileList;
        storedPreset = Prefs.get().getPresetProfiles();
        try {
            if(storedPreset != null) {
                ObjectMapper mapper = new ObjectMapper();
                EqualizerProfile[] arr = mapper.readValue(storedPreset, EqualizerProfile[].class);
                equalizerProfileList = Arrays.asList(arr);
            } else {
                equalizerProfileList = new ArrayList<>();
            }
        } catch (IOException e) {
            FireLog.e(TAG, e, "Failed to load preset equalizer profiles from preferences");
            equalizerProfileList = new ArrayList<>();
        }
        return equalizerProfileList;
    }

    private ArrayList<EqualizerProfile> buildPresets(Context context) {
        ArrayList<EqualizerProfile> presetProfileList = new ArrayList<>();
        // Names are read from the resources of the current locale and then saved, so they stay in
        // that language on later starts.
        presetProfileList.add(new EqualizerProfile(context.getString(R.string.eq_voices), -43, 0, 43, 26,0));
        presetProfileList.add(new EqualizerProfile(context.getString(R.string.eq_cramped_spaces), 9, 26, 17, -9, 9));
        presetProfileList.add(new EqualizerProfile(context.getString(R.string.eq_bass_jump), 0, -43, -43, -43, -43 ));
        presetProfileList.add(new EqualizerProfile(context.getString(R.string.eq_the_standard), 0, 0, 0, 0,0));
        presetProfileList.add(new EqualizerProfile(context.getString(R.string.eq_custom), 0, 0, 0, 0,0));

        return presetProfileList;
    }

    private void savePresets(ArrayList<EqualizerProfile> presetProfileList) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String presetString = mapper.writeValueAsString(presetProfileList);
            Prefs.get().setPresetProfiles(presetString);
        } catch (IOException e) {
            // On failure nothing is stored, so the defaults are built again next time the instance
            // is created.
            FireLog.e(TAG, e, "Failed to save preset profiles to preferences");
        }
    }
}
