/*
 * Reads a string with DataUnpacker.getString from position 0 or a caller-given offset; parce and
 * the one-argument parcePayload both delegate to the offset overload.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import com.garnelix.ue.centurion.DataUnpacker;

public class StringResponseParcel implements IResponseParcel<String> {
    @Override
    public String parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static String parcePayload(byte[] payload) {
        return parcePayload(payload, 0);
    }

    public static String parcePayload(byte[] payload, int offset){
        DataUnpacker dataUnpacker = new DataUnpacker(payload, offset);
        return dataUnpacker.getString();
    }
}
