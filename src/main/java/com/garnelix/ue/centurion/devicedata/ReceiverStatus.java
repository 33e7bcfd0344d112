/*
 * Describes a receiver's link state, signal strength, channel position, volume offset and SSID as
 * decoded from a payload. The state is one of five codes declared here, and toString shows it
 * through getStateName.
 */
package com.garnelix.ue.centurion.devicedata;

import androidx.annotation.IntDef;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReceiverStatus {
	private int state;
	private int rssi;
	private int channelPosition;
	private int volumeOffset;
	private String ssid;


	public static final int DISCONNECTED = 0;
	public static final int CONNECTED = 1;
	public static final int PLAYING_AUDIO = 2;
	public static final int PAUSE = 3;
	public static final int STOP = 4;

	@IntDef( { DISCONNECTED,
			   CONNECTED,
			   PLAYING_AUDIO,
			   PAUSE,
			   STOP})

	@Retention(RetentionPolicy.SOURCE)
	public @interface State {

	}


	public ReceiverStatus(int state, int rssi, int channelPosition, int volumeOffset, String ssid) {
		this.state = state;
		this.rssi = rssi;
		this.channelPosition = channelPosition;
		this.volumeOffset = volumeOffset;
		this.ssid = ssid;
	}

	public static ReceiverStatus buildFromPaydata(byte [] data){
		final DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));
		// Four unsigned bytes come first (state, RSSI, channel position, volume offset), then the
		// SSID string, in left-to-right argument order.
		return new ReceiverStatus(du.getUnsignedByte(), du.getUnsignedByte(), du.getUnsignedByte(), du.getUnsignedByte(),
				du.getString());
	}

	public int getState() {

		return state;
	}

	public int getRSSI() {

		return rssi;
	}


	public int getChannelPosition() {

		return channelPosition;
	}

	public int getVolumeOffset() {

		return volumeOffset;
	}

	public String getSSID() {

		return ssid;
	}

	@Override
	public String toString() {

		// Prints the SSID, channel position and state name; RSSI and volume offset are not
		// included.
		return "[Receiver status:" + "ssid=" + getSSID() + ";channelPosition=" + getChannelPosition() + "state="
				+ getStateName(getState());
	}
	/**
	 * Maps each declared code to its name. Any other code, such as 9, falls through to
	 * "DISCONNECTED", the same text as code 0.
	 */
	private String getStateName(int state){

		if(state == CONNECTED)
			return "CONNECTED";
		else if (state == DISCONNECTED)
			return "DISCONNECTED";
		else if(state == PAUSE)
			return "PAUSE";
		else if(state == PLAYING_AUDIO)
			return "PLAYING_AUDIO";
		else if(state == STOP)
			return "STOP";

			return "DISCONNECTED";
	}
}
