/*
 * PipedOutputStream that forwards every write to its connected input stream and also measures the
 * loudness of each written chunk. The loudness value drives an AudioStreamAnalyzer through its
 * stages in order: building a noise floor, waiting for speech to start, then counting quiet
 * chunks. Once the analyzer reports the end, every later write calls onLocalEndOfSpeech on the
 * listener again.
 */
package com.garnelix.ue.avs.audio;

import android.content.Context;

import com.garnelix.ue.avs.lib.v20160207.EndOfSpeechListener;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

public class AudioStateOutputStream extends PipedOutputStream {

    private static final String TAG = AudioStateOutputStream.class.getSimpleName();
    private static final int BYTES_IN_BIT = 8;

    private final int bytesPerSample;
    private EndOfSpeechListener endOfSpeechListener;
    private AudioStreamAnalyzer.OnNoiseFloorCalculatedListener noiseFloorCalculatedListener;
    private AudioStreamAnalyzer audioStreamAnalyzer;
    private Context context;

    public AudioStateOutputStream(PipedInputStream receiver,
                                  final EndOfSpeechListener endOfSpeechListener,
                                  final AudioStreamAnalyzer.OnNoiseFloorCalculatedListener noiseFloorCalculatedListener,
                                  int bitsPerSample, Context context) throws IOException {
        super(receiver);
        this.context = context;
        // 16 bits gives 2 bytes per sample, 8 bits gives 1.
        bytesPerSample = bitsPerSample/BYTES_IN_BIT;
        this.endOfSpeechListener = endOfSpeechListener;
        this.noiseFloorCalculatedListener = noiseFloorCalculatedListener;
        audioStreamAnalyzer = new AudioStreamAnalyzer(this.endOfSpeechListener, this.noiseFloorCalculatedListener);
    }

    @Override
    public void write(byte[] buffer, int offset, int len) throws IOException {
        super.write(buffer, offset, len);
        // Only the slice that was actually written is analyzed, after it has gone into the pipe.
        calculateAverageDb(Arrays.copyOfRange(buffer, offset, offset + len));
    }

    private void calculateAverageDb(byte[] buffer) {
        //Base on the local end of speech setting to calculate the db.
        if(endOfSpeechListener == null){
            return;
        }
        int count = buffer.length / bytesPerSample;

        double sumLocalDb = 0;
        short energyOfThisPacket = 0;
        //The buffer is according to the bytesPerSample as one brick.
        double dbThisPacket;
        // Get the every brick in the buffer.
        for (int i = 0; i < buffer.length; i += bytesPerSample) {
            // Here is according to the ENCODING_PCM_16BIT buffer is Little endian.
            energyOfThisPacket = (short) ((buffer[i + 1] << 8) + (buffer[i] & 0x00ff));
            final double MAX_16_BIT = Short.MAX_VALUE / 2.0;
            // Each sample's magnitude is scaled against half of Short.MAX_VALUE and shifted by 1,
            // so silence gives 1 and a sample of 16383 gives about 101.
            dbThisPacket = (100 * (Math.abs(energyOfThisPacket)) / MAX_16_BIT) + 1;
            sumLocalDb += dbThisPacket * dbThisPacket;
        }
        // Mean of the squared values, then 10 times log10 of it: a chunk of all-zero samples gives
        // a mean of 1 and 0 dB.
        sumLocalDb = (sumLocalDb / count);
        double  averageDb = (double)(10 * Math.log10(sumLocalDb));
        // The analyzer's state picks the step: noise floor first, then speech start, then the end
        // count.
        if(audioStreamAnalyzer.hasNoiseFloorValue()) {
            if (audioStreamAnalyzer.isSpeechStarted()) {
                if (audioStreamAnalyzer.isSpeechEnd()) {
                    endOfSpeechListener.onLocalEndOfSpeech();
                } else {
                    audioStreamAnalyzer.computeEnd(averageDb, context);
                }
            } else {
                audioStreamAnalyzer.waitForSpeechStart(averageDb);
            }
        }else{
            audioStreamAnalyzer.computeNoiseFloor(averageDb);
        }
    }
}
