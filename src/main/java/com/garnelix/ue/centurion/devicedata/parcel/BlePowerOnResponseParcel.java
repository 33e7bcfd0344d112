/*
 * Maps a power-on reply to a Boolean: a first byte of zero means true, any other value false.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

public class BlePowerOnResponseParcel implements IResponseParcel<Boolean> {
    @Override
    public Boolean parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static Boolean parcePayload(byte[] payload) {
        checkNotNull(payload);
        // An empty array throws ArrayIndexOutOfBoundsException.
        return payload[0] == 0;
    }
}
