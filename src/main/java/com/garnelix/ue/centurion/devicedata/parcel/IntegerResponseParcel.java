/*
 * Reads an integer from a payload with DataUnpacker.getInt, starting at position 0 or at a
 * caller-given offset; the forms without an offset delegate to the offset overload.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import com.garnelix.ue.centurion.DataUnpacker;

public class IntegerResponseParcel implements IResponseParcel<Integer>{

	@Override
	public Integer parce(byte[] payload) {
		return parcePayload(payload);
	}

	public static Integer parcePayload(byte[] payload) {
		return parcePayload(payload, 0);
	}

	public static Integer parcePayload(byte[] payload, int offset) {
		DataUnpacker dataUnpacker = new DataUnpacker(payload, offset);
		int dataTime = dataUnpacker.getInt();
		return dataTime;
	}
}
