/*
 * Holds one alert record decoded from a device payload: a type code, a state code, a scheduled
 * time and an identifier.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

public class AlertInfo {
	private int mType;
	private int mState;
	private int mScheduledTime;
	private String mId;

	public AlertInfo(int type, int state, int scheduledTime, String id) {
		mScheduledTime = scheduledTime;
		mType = type;
		mState = state;
		mId = id;
	}

	public int getType() {
		return mType;
	}

	public int getState() {
		return mState;
	}

	public int getScheduledTime() {
		return mScheduledTime;
	}

	public String getId() {
		return mId;
	}

	public static AlertInfo buildFromPaydata(byte[] data) {
		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

		// Java evaluates arguments left to right, so the payload order is the type byte, the state
		// byte, an int scheduled time, then the id string.
		return new AlertInfo(du.getUnsignedByte(), du.getUnsignedByte(),
							du.getInt(), du.getString());
	}

}
