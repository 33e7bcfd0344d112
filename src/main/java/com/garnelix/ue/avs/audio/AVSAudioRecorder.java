/*
 * Captures microphone audio with AudioRecord and streams it to the caller as little-endian PCM
 * bytes through a piped stream pair. startRecording releases any earlier session, creates a
 * dedicated handler thread, and registers a periodic callback that runs on that thread every 160
 * frames. Each callback reads samples into a shared short buffer, converts them to bytes and
 * writes them to an AudioStateOutputStream, whose connected PipedInputStream is returned.
 * stopCapture ends a session normally and interrupt ends it on a read or write failure; both
 * release everything and report completion to the listener, with true and false respectively.
 */
package com.garnelix.ue.avs.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.garnelix.ue.avs.lib.v20160207.EndOfSpeechListener;
import com.garnelix.ue.avs.lib.v20160207.RecordingStateListener;
import com.garnelix.ue.avs.tools.AVSLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class AVSAudioRecorder implements IAudioCapture {

	
	
	/*
	 * BYTES_PER_ELEMENT: Since we are using 16 bit pcm data
	 *  therefore it taken 2 bytes per sample.
	 * BUFFER_ELEMENTS_TO_REC: Number of samples in the buffer that will have the recorded data 
	 */
	public static final int RECORDING_BUFFER_SIZE = 320;
	/**
	 * 320 bytes in RECORDING_BUFFER_SIZE is 160 samples times these 2 bytes; it is used both as
	 * the AudioRecord buffer size and as the pipe capacity.
	 */
	private static final int BYTES_PER_ELEMENT = 2; // 2 bytes in 16bit format
	private static final int BUFFER_ELEMENTS_TO_REC = 160;
	private static final String TAG = AVSAudioRecorder.class.getSimpleName();
	
	private AudioRecord audioRecord;
	private PipedOutputStream outputStream;
	private boolean isRecording = false;
	private RecordingStateListener stateListener;
	private Context context;
	HandlerThread readRecordDataThread;
	Handler recordHandler;
	private AudioInputFormat audioFormat;	

	public AVSAudioRecorder(Context context, AudioInputFormat format) {
		super();
		this.audioFormat = format;
		this.context = context;
	}

	@Override
	public boolean isRecording() {
		// Every condition must hold, so this turns false as soon as the flag is cleared or
		// releaseAll nulls the recorder or the stream; the periodic callback checks it before each
		// read.
		return audioRecord != null && outputStream != null && isRecording 
				&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING 
				&& audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}
	
	/**
	 * Failure path used from the callback: same teardown as stopCapture, but the listener is told
	 * false.
	 */
	public synchronized void interrupt(){
		isRecording = false;
		releaseAll();
		if (stateListener != null) {
			stateListener.recordingCompleted(false);
		}
	}

	private void initRecordingHandler() {
		// Any previous thread is shut down first, so at most one read thread exists per recorder.
		releaseRecordingHandler();
		readRecordDataThread = new HandlerThread("ReadRecordDataThread",
                Process.THREAD_PRIORITY_AUDIO);
        readRecordDataThread.start();
        recordHandler = new Handler(readRecordDataThread.getLooper());
	}

	private void releaseRecordingHandler(){
		if (recordHandler != null) {
			// Passing null removes every pending callback and message, so no queued notification
			// runs against a released recorder.
			recordHandler.removeCallbacksAndMessages(null);
			recordHandler = null;
		}
		if (readRecordDataThread != null) {
			readRecordDataThread.quit();
			readRecordDataThread = null;
		}
	}
	
	@Override
	public synchronized InputStream startRecording(final RecordingStateListener stateListener,
												   EndOfSpeechListener endOfSpeechLister,
												   AudioStreamAnalyzer.OnNoiseFloorCalculatedListener noiseFloorListener)
			throws IllegalStateException, IOException {
		AVSLogUtils.LOGD(TAG, "startRecording");
		// Clears any earlier session's recorder, stream and thread before building new ones.
		releaseAll();
		initRecordingHandler();
		// Set before the callback is registered, because isRecording() must be true for the first
		// notification to read anything.
		isRecording = true;

		this.stateListener = stateListener;

		// Initializes recorder
		final short[] sData = new short[BUFFER_ELEMENTS_TO_REC];
		audioRecord = new AudioRecord(audioFormat.getAudioSource(), audioFormat.getSampleRateInHz(), audioFormat.getChannelConfig(),
				audioFormat.getAudioFormat(), RECORDING_BUFFER_SIZE);
		// Create the PipedInputStream with the recording buffer size.
		PipedInputStream recordingStream = new PipedInputStream(RECORDING_BUFFER_SIZE);
		// Create the PipedOutPutStream by the specific recorder.
		AudioStateOutputStream avsOutputStream =
				new AudioStateOutputStream(recordingStream, endOfSpeechLister, noiseFloorListener, audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16, context);
		outputStream = avsOutputStream;

		// The period is in frames, so a notification fires each time 160 more frames have been
		// recorded, matching the read size below.
		audioRecord.setPositionNotificationPeriod(BUFFER_ELEMENTS_TO_REC);
		audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {

			@Override
			public void onMarkerReached(AudioRecord recorder) {
				AVSLogUtils.LOGD(TAG, "on mark reached");
			}

			@Override
			public void onPeriodicNotification(AudioRecord recorder) {
				if (!isRecording()) {
					return;
				}
				// read returns the number of shorts read, not bytes, or a negative error code.
				int numOfBytes = recorder.read(sData, 0, BUFFER_ELEMENTS_TO_REC);
				switch (numOfBytes) {
					case AudioRecord.ERROR_INVALID_OPERATION:
					case AudioRecord.ERROR_BAD_VALUE:
						AVSLogUtils.LOGE(TAG, "audio read fail, error code:" + numOfBytes);
						interrupt();
						break;
					default:
						try {
							byte[] bData = short2byteForLE(sData);
							// Bytes are the sample count times 2; for a full read of 160 samples
							// that is 320 bytes. An IOException here, for example once the reading
							// side of the pipe is closed, ends the session through interrupt.
							outputStream.write(bData, 0, numOfBytes * BYTES_PER_ELEMENT);
							outputStream.flush();
						} catch (IOException e) {
							AVSLogUtils.LOGE(TAG, "onPeriodicNotification exception: ");
							e.printStackTrace();
							interrupt();
						} catch (NullPointerException e) {
							AVSLogUtils.LOGE(TAG, "The stream is null in BT socket");
						}
						break;
				}
			}

		}, recordHandler);

		// Recording starts only after the listener and handler are attached, so the first period
		// is delivered.
		audioRecord.startRecording();
		if(stateListener != null){
			stateListener.recordingStarted();
		}

		AVSLogUtils.LOGD(TAG, "start recording stream: " + recordingStream);
		return recordingStream;
	}


	/**
	 * Low byte first, then high byte: sample 0x1234 becomes 0x34, 0x12, and -2 becomes 0xFE, 0xFF
	 * because the shift keeps the sign. The output is always twice the full array length, whatever
	 * the read count.
	 */
	private byte[] short2byteForLE(short[] sData) {
		// PCM 16 bit data is written in Little Endian byte order.
		int arrSize = sData.length;
		byte[] bytes = new byte[arrSize * 2];
		for (int i = 0; i < arrSize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			sData[i] = 0;
		}
		return bytes;
	}

	private void releaseAll(){
		// The recorder is stopped before the stream is closed and the thread quit, so no new
		// samples are produced while the stream shuts down.
		releaseAudioRecord();
		releaseOutputStream();
		releaseRecordingHandler();
	}
	
	private synchronized void releaseOutputStream(){
		if (outputStream != null) {
			try {
				outputStream.close();
				AVSLogUtils.LOGD(TAG,  "Release output stream");
			} catch (IOException e) {
				AVSLogUtils.LOGE(TAG,  "Failed to release output stream", e);
			}
			outputStream = null;
		}
	}
	
	private synchronized void releaseAudioRecord(){
		// stop and release are called only on an initialized recorder, but the reference is
		// cleared in every case.
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			AVSLogUtils.LOGD(TAG,  "Release audio record");
			audioRecord.stop();
			audioRecord.release();
		}
		audioRecord = null;
	}

	/**
	 * Stop the audio stream and release the recorder, the output stream and the recording handler.
	 */
	@Override
	public synchronized void stopCapture() {
		AVSLogUtils.LOGD(TAG, "Stop recording. isRecording = " + isRecording);
		isRecording = false;

		releaseAll();
		if(stateListener != null){
			stateListener.recordingCompleted(true);
		}
	}


}
