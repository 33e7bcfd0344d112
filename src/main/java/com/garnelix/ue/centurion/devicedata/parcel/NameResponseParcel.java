/*
 * Extracts a string from a payload at a given offset, default 0, after passing over one byte; the
 * remaining bytes are read with DataUnpacker.getString.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

public class NameResponseParcel implements IResponseParcel<String> {
    @Override
    public String parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static String parcePayload(byte[] payload) {
        return parcePayload(payload, 0);
    }

    /**
     * A null payload fails at checkNotNull before the unpacker is built.
     */
    public static String parcePayload(byte[] payload, int offset){
        // skip the leading byte before the name
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload), offset);
        dataUnpacker.skip(1);
        return dataUnpacker.getString();
    }
}
