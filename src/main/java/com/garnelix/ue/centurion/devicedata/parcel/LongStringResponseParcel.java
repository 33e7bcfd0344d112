/*
 * Reads a string with DataUnpacker.getLongString from position 0 or a given offset; the
 * single-argument forms delegate to the offset overload, so only one read path exists.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import com.garnelix.ue.centurion.DataUnpacker;

public class LongStringResponseParcel implements IResponseParcel<String> {
    @Override
    public String parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static String parcePayload(byte[] payload) {
        return parcePayload(payload, 0);
    }

    public static String parcePayload(byte[] payload, int offset){
        DataUnpacker dataUnpacker = new DataUnpacker(payload, offset);
        return dataUnpacker.getLongString();
    }
}
