/*
 * Reads the leading value with getUnsignedByte from position 0 of a payload and returns it as an
 * Integer; parce delegates to the static parcePayload.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

public class ByteResponseParcel implements IResponseParcel<Integer> {
    @Override
    public Integer parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static Integer parcePayload(byte[] payload) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload), 0);
        return dataUnpacker.getUnsignedByte();
    }
}
