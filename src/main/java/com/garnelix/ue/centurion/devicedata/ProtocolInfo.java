/*
 * Holds the protocol version, target software value and ping data a device reports.
 * buildFromPaydata reads them from a payload as three unsigned bytes in that order.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

/**
 * DataType Wrapper for Protocol Information Request
 */
public class ProtocolInfo {

	private int mVersion;
	private int mTargetSW;
	private int mPingData;

	public ProtocolInfo(int version, int targetSW, int pingData) {
		mVersion = version;
		mTargetSW = targetSW;
		mPingData = pingData;
	}

	public int getVersion() {
		return mVersion;
	}

	public int getTargetSW() {
		return mTargetSW;
	}

	public int getPingData() {
		return mPingData;
	}

	public static ProtocolInfo buildFromPaydata(byte [] data){
		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));
		return new ProtocolInfo(du.getUnsignedByte(), du.getUnsignedByte(), du.getUnsignedByte());
	}

}
