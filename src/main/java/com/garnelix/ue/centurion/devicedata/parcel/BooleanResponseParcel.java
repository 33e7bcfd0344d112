/*
 * Maps a reply's first byte to a Boolean, true for any nonzero value; only payload[0] is examined,
 * and an empty array throws ArrayIndexOutOfBoundsException.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

public class BooleanResponseParcel implements IResponseParcel<Boolean> {
    @Override
    public Boolean parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static Boolean parcePayload(byte[] payload) {
        checkNotNull(payload);
        return payload[0] != 0;
    }
}
