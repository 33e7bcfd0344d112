/*
 * Turns a sequence of per-chunk dB values into a local end-of-speech decision, with the caller
 * calling the methods that match the current stage. The first 20 values set a noise floor; after
 * that, speech starts at a value at least 12 dB above the floor, or detection gives up after 200
 * values without one. After speech starts, values at least 7 dB below the start level are counted,
 * the count resets when a value reaches the start level again, and 85 counted values mark the end.
 */
package com.garnelix.ue.avs.audio;

import android.content.Context;

import com.garnelix.ue.avs.lib.v20160207.EndOfSpeechListener;
import com.garnelix.ue.avs.tools.AVSLogUtils;

import java.util.ArrayList;

public class AudioStreamAnalyzer {
    private static final String TAG = AudioStreamAnalyzer.class.getSimpleName();
    public interface OnNoiseFloorCalculatedListener {
        void onNoiseFloorCalculated(double averageDb);
    }

    private OnNoiseFloorCalculatedListener noiseListener;
    private final static double VOICE_DB_DIFF = 7;
    private final static double VOICE_DB_THRESHOLD = 12;
    private final static long END_FRAME_THRESHOLD = 85;
    private final static int NOICE_FLOOR_SIZE = 20;

    private boolean isSpeechStarted = false;
    private double voiceStartDb;
    /**
     * -1 means no floor yet; hasNoiseFloorValue checks for this value.
     */
    private double noiseFloor = -1;
    private boolean isEnd = false;
    private ArrayList<Double> noisePackets = new ArrayList<>(NOICE_FLOOR_SIZE);
    private ArrayList<Double> voicePackets = new ArrayList<>(200);
    private ArrayList<Double> speechEndPackets = new ArrayList<>((int) END_FRAME_THRESHOLD);
    private EndOfSpeechListener eosListener;

    public AudioStreamAnalyzer(final EndOfSpeechListener eosListener,
                               final OnNoiseFloorCalculatedListener noiseFloorListener) {
        this.eosListener = eosListener;
        this.noiseListener = noiseFloorListener;
    }

    public boolean hasNoiseFloorValue() {
        return noiseFloor != -1;
    }

    public void computeNoiseFloor(double averageDb) {
        noisePackets.add(averageDb);
        // On the 20th value, five entries are removed by index and the floor is the mean of the
        // remaining 15. Once it is set, hasNoiseFloorValue is true and the stream stops calling
        // this method.
        if (noisePackets.size() >= NOICE_FLOOR_SIZE) {
            noisePackets.remove(0);
            noisePackets.remove(1);
            noisePackets.remove(2);
            noisePackets.remove(3);
            noisePackets.remove(4);
            double sum = 0;
            for (Double packet : noisePackets) {
                sum += packet;
            }
            noiseFloor = sum / noisePackets.size();
            if (noiseListener != null) {
                noiseListener.onNoiseFloorCalculated(noiseFloor);
            }
            AVSLogUtils.LOGD(TAG, "noise floor: " + noiseFloor);
        }
    }

    public void waitForSpeechStart(double averageDb) {
        voicePackets.add(averageDb);
        // With a floor of 20 dB, speech starts at the first value of 32 dB or more, and that value
        // becomes the reference level.
        if (averageDb >= noiseFloor + VOICE_DB_THRESHOLD) {
            isSpeechStarted = true;
            voiceStartDb = averageDb;
            AVSLogUtils.LOGD(TAG, "speech started reference db: " + voiceStartDb);
        } else if (voicePackets.size() >= 200) {
            isEnd = true;
            eosListener.onAVSEndOfSpeech();
        }
    }

    public boolean isSpeechStarted() {
        return isSpeechStarted;
    }

    public boolean isSpeechEnd() {
        return isEnd;
    }

    public void computeEnd(double averageDb, Context context) {
        // With a start level of 40 dB, values of 33 or less are counted, values of 40 or more
        // clear the count, and values in between change nothing. Counted values need not be
        // consecutive.
        if (averageDb <= voiceStartDb - VOICE_DB_DIFF) {
            speechEndPackets.add(averageDb);
            if (speechEndPackets.size() >= END_FRAME_THRESHOLD) {
                isEnd = true;
                AVSLogUtils.LOGD(TAG, " end success: " + isEnd);
            }
        } else if (averageDb >= voiceStartDb) {
            speechEndPackets.clear();
        }
    }
}
