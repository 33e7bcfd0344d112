/*
 * Wraps three battery readings from a device payload: a real state of charge, a user-facing state
 * of charge and a charging state code.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

/**
 * DataType Wrapper for battery state
 */
public class BatteryStatus {
	private int mRealSOC;
	private int mUserSOC;
	private int mChargingState;

	public BatteryStatus(int realSOC, int userSOC, int chargingState) {
		mRealSOC = realSOC;
		mUserSOC = userSOC;
		mChargingState = chargingState;
	}

	public int getRealSOC() {
		return mRealSOC;
	}

	public int getUserSOC() {
		return mUserSOC;
	}

	public int getChargingState() {
		return mChargingState;
	}

	public static BatteryStatus buildFromPaydata(byte[] data) {
		return buildFromPaydata(data, 0);
	}

	/**
	 * Reads three consecutive unsigned bytes starting at offset: real charge, user charge, then
	 * charging state. The one-argument form starts at 0.
	 */
	public static BatteryStatus buildFromPaydata(byte[] data, int offset) {
		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data), offset);

		return new BatteryStatus(du.getUnsignedByte(), du.getUnsignedByte(), du.getUnsignedByte());
	}
}
