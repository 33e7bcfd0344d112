/*
 * Holds an over-the-air update status code and its parameter, decoded from a payload as one
 * unsigned byte followed by an int.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

/**
 * DataType Wrapper for OTA status
 */
public class OTAInfo {

	private int mStatus;
	private int mParam;

	public OTAInfo(int status, int param) {
		mStatus = status;
		mParam = param;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getParam() {
		return mParam;
	}

	public static OTAInfo buildFromPaydata(byte[] data) {
		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));
		return new OTAInfo(du.getUnsignedByte(), du.getInt());
	}
}
