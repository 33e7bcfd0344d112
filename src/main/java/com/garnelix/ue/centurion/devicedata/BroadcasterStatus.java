/*
 * Describes the broadcaster's run state along with its audio mode, audio source type and stereo
 * balance, and is handled as a DeviceNotification. buildFromPaydata decodes five bytes and hands
 * the middle two to AudioMode's parser. isStarted and the status name used by toString both derive
 * from the state code.
 */
package com.garnelix.ue.centurion.devicedata;

import androidx.annotation.IntDef;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.notification.DeviceNotification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BroadcasterStatus extends DeviceNotification {
	public static final int NOT_STARTED = 0;
	public static final int STARTED = 1;
	public static final int PLAYING = 2;

	@IntDef( { NOT_STARTED,STARTED, PLAYING })
	@Retention(RetentionPolicy.SOURCE)
	public @interface State {

	}

	public BroadcasterStatus(int state, AudioMode audioMode, int audioSourceType, byte stereoBalance) {

		// The parent constructor is given null; this class's own fields are assigned afterwards.
		super(null);
		this.state = state;
		this.audioMode = audioMode;
		this.audioSourceType = audioSourceType;
		this.stereoBalance = stereoBalance;
	}

	int state;
	AudioMode audioMode;
	int audioSourceType;
	byte stereoBalance;


	public static BroadcasterStatus buildFromPaydata(byte[] data){

		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

		return new BroadcasterStatus(
				du.getUnsignedByte(),
				AudioMode.buildFromPaydata(new byte[]{(byte) du.getUnsignedByte(),(byte) du.getUnsignedByte()}),
				du.getUnsignedByte(),
				(byte)du.getUnsignedByte());
	}


	public int getAudioSourceType() {

		return audioSourceType;
	}


	public AudioMode getAudioMode() {

		return audioMode;
	}

	public byte getStereoBalance() {

		return stereoBalance;
	}

	public int getState() {

		return state;
	}

	public boolean isStarted(){
		// Both STARTED and PLAYING count as started; NOT_STARTED and any unlisted code do not.
		return state == STARTED || (state==PLAYING);
	}

	@Override
	public String toString() {

		return "[BroadcasterStatus: status=" + getStatusName() + "; audioMode=" + this.getAudioMode().toString()
				+ "; stereoBalance=" + getStereoBalance() + "; audioSourceType=" + getAudioSourceType() + "]";
	}

	private String getStatusName(){
		// Any state other than STARTED or PLAYING, including out-of-range codes, is reported as
		// NOT_STARTED.
		if (this.getState() == STARTED)
			return "STARTED";
		else if(this.getState() == PLAYING)
			return "PLAYING";
		else
			return "NOT_STARTED";
	}

}
