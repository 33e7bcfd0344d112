/*
 * Pairs an audio output mode code with a channel position, and also supplies the named mode codes
 * and their display names. buildFromPaydata decodes the two values from a payload.
 * BroadcasterStatus reuses it by passing in a two-byte array. Only the mode can change after
 * construction; the channel position is fixed.
 */
package com.garnelix.ue.centurion.devicedata;

import android.util.SparseArray;

import androidx.annotation.IntDef;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AudioMode {


	public static final int DOUBLE_UP = 0;
	public static final int STEREO = 1;
	public static final int REVERSE_STEREO = 2;

	/**
	 * Display names keyed by mode code. getName returns "UNKNOWN" for any code outside 0 to 2.
	 */
	public static final SparseArray<String> sNameMap = new SparseArray<String>();
	static {
		sNameMap.put(DOUBLE_UP, "Double Up");
		sNameMap.put(STEREO, "Stereo");
		sNameMap.put(REVERSE_STEREO, "Reverse Stereo");
	}

	public static String getName(@Code int value) {

		return sNameMap.get(value, "UNKNOWN");
	}

	@IntDef( {
			DOUBLE_UP,
			STEREO,
			REVERSE_STEREO
			})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Code {}


	private int audioMode;
	private int channelPosition;

	/**
	 * Constructor for Audio Mode class
	 * @param audioMode
	 */
	public AudioMode(int audioMode, int channelPosition) {

		this.audioMode = audioMode;
		this.channelPosition = channelPosition;
	}

	/**
	 * @return the audioMode
	 */
	public int getAudioMode() {

		return audioMode;
	}

	/**
	 * @param audioMode the audioMode to set
	 */
	public void setAudioMode(int audioMode) {

		this.audioMode = audioMode;
	}

	/**
	 * @return the channelPosition
	 */
	public int getChannelPosition() {

		return channelPosition;
	}

	/**
	 * Creates audio mode from byte array.
	 */
	public static AudioMode buildFromPaydata(byte[] data) {

		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

		// The first byte is the mode and the second is the channel position. For example, bytes
		// {1, 0} give Stereo with position 0.
		return new AudioMode(du.getUnsignedByte(), du.getUnsignedByte());
	}

	@Override
	public String toString() {
		// Shows only the mode's display name, not the channel position. A mode of 5 prints
		// "[AudioMode=UNKNOWN]".
		return "[AudioMode=" + getName(audioMode) + "]";
	}
}
